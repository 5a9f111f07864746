/*
 * Single-method callback that is handed a loaded Drawable.
 */
package com.mivorio.dev130378.app295280;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
    void onDrawableLoaded(Drawable drawable);
}

/*
 * Lookup, store and presence check for drawables, keyed by an int.
 */
package com.mivorio.dev130378.app295280;

import android.graphics.drawable.Drawable;

public interface IconProvider {
    Drawable getDrawable(int i);

    void putDrawable(int i, Drawable drawable);

    boolean hasDrawable(int i);
}

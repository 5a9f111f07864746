/*
 * Sets a loaded drawable on an ImageView, held through a SoftReference, but only while the view's
 * tag is still the expected Integer. A match clears the tag, so later callbacks for that view are
 * ignored until the tag is set again.
 */
package com.mivorio.dev130378.app295280;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class WeakDrawableCallback implements DrawableCallback {
    private final int expectedTag;
    private final SoftReference viewRef;

    public WeakDrawableCallback(ImageView imageView, int expectedTag) {
        this.viewRef = new SoftReference(imageView);
        this.expectedTag = expectedTag;
    }

    @Override
    public final void onDrawableLoaded(Drawable drawable) {
        ImageView view = (ImageView) this.viewRef.get();
        if (view != null) {
            Object obj = view.getTag();
            // E.g. with expectedTag 3, a tag of 7, a String or null leaves the view unchanged.
            if (obj != null && (obj instanceof Integer) && ((Integer) obj).intValue() == this.expectedTag) {
                view.setTag(null);
                view.setImageDrawable(drawable);
            }
        }
    }
}

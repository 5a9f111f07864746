/*
 * Keeps the TypedArray for a fixed icon resource array, held weakly, together with a loader task,
 * its thread, a handler and a drawable list. The constructor records the array id and obtains the
 * TypedArray from the context's resources. reloadIcons recycles the current array before obtaining
 * a fresh one from the resources it is given.
 */
package com.mivorio.dev130378.app295280;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconCache {
    final ArrayList drawableCache;
    final Handler handler = new Handler();
    final IconProvider listener;
    final IconLoaderTask loaderTask = new IconLoaderTask(this, (byte) 0);
    WeakReference contextRef = null;
    WeakReference iconsRef = null;
    private int iconArrayId = 0;
    /**
     * The thread is created around loaderTask when the object is built; nothing in this class
     * starts it.
     */
    Thread loaderThread = new Thread(this.loaderTask);

    IconCache(IconProvider iconProvider, Context context) {
        this.listener = iconProvider;
        this.drawableCache = new ArrayList();
        // The value is the resource id of the icon array, not a count; it is kept in iconArrayId
        // for reloadIcons.
        int iconCount = R.array.activity_000_icons;
        this.iconArrayId = iconCount;
        this.contextRef = new WeakReference(context);
        Resources r = context.getResources();
        // If the context has no resources, iconsRef stays null and recycleIcons does nothing.
        if (r != null) {
            this.iconsRef = new WeakReference(r.obtainTypedArray(iconCount));
        }
    }

    public final void recycleIcons() {
        if (this.iconsRef != null) {
            TypedArray ta = (TypedArray) this.iconsRef.get();
            // The weakly held array may already have been collected, and then there is nothing to
            // recycle.
            if (ta != null) {
                ta.recycle();
            }
        }
    }

    public final void reloadIcons(Resources resources) {
        recycleIcons();
        // With null resources only the recycle happens, and iconsRef is left pointing where it
        // was.
        if (resources != null) {
            this.iconsRef = new WeakReference(resources.obtainTypedArray(this.iconArrayId));
        }
    }
}

package com.mivorio.dev130378.app295280;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Loads each icon of the cache's TypedArray off the UI thread and hands it to the cache's
 * IconProvider on the cache's handler. Stops quietly once the array has been collected.
 */
final class IconLoaderTask implements Runnable {
    private final IconCache cache;

    IconLoaderTask(IconCache iconCache, byte unused) {
        this.cache = iconCache;
    }

    @Override
    public final void run() {
        TypedArray icons = this.cache.iconsRef == null ? null : (TypedArray) this.cache.iconsRef.get();
        if (icons == null) {
            return;
        }
        for (int i = 0; i < icons.length(); i++) {
            final int index = i;
            final Drawable drawable = icons.getDrawable(i);
            this.cache.drawableCache.add(drawable);
            this.cache.handler.post(new Runnable() {
                @Override
                public void run() {
                    IconLoaderTask.this.cache.listener.putDrawable(index, drawable);
                }
            });
        }
    }
}

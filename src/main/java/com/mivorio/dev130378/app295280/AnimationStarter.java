package com.mivorio.dev130378.app295280;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Runnable that starts an animation on a view held only through a WeakReference. A queued run
 * therefore does not keep the view alive.
 */
final class AnimationStarter implements Runnable {
    private final Animation animation;
    private final WeakReference viewRef;

    public AnimationStarter(View view, Animation animation) {
        this.viewRef = new WeakReference(view);
        this.animation = animation;
    }

    @Override
    public final void run() {
        View view = (View) this.viewRef.get();
        Animation animation = this.animation;
        // The run is skipped silently if the view was collected, no animation was given, or the
        // view is GONE; an INVISIBLE view still gets the animation.
        if (view != null && animation != null && view.getVisibility() != View.GONE) {
            view.startAnimation(animation);
        }
    }
}

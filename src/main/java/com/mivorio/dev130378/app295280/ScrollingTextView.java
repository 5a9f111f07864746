/*
 * A TextView that always reports itself as focused and ignores focus loss, so focus-dependent
 * behaviour such as marquee scrolling keeps running while another view holds focus.
 */
package com.mivorio.dev130378.app295280;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {
    public ScrollingTextView(Context context) {
        super(context);
    }

    public ScrollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public boolean isFocused() {
        return true;
    }
    
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Only pass on gaining focus
        if (focused) super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    /**
     * Loss of window focus is swallowed in the same way.
     */
    @Override
    public void onWindowFocusChanged(boolean focused) {
        // Only pass on gaining focus
        if (focused) super.onWindowFocusChanged(focused);
    }    
}

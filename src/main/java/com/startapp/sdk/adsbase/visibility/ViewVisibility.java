/*
 * Decides whether a shown view has at least a given percent of its area on screen.
 */
package com.startapp.sdk.adsbase.visibility;

import android.graphics.Rect;
import android.view.View;

/**
 * Tells whether a view is shown with enough of its area on screen.
 */
public final class ViewVisibility {

    /**
     * @param view      the view, or null when it is gone
     * @param threshold percent (0-100) of the view's area that must be on screen
     */
    public static boolean isVisible(final View view, final int threshold) {
        final Rect rect = new Rect();
        // Cross-multiplied in long to avoid rounding and overflow: 60x100 visible of 100x100 at
        // threshold 50 gives 600000 >= 500000.
        return view != null && view.isShown() && view.getGlobalVisibleRect(rect)
                && (long) rect.width() * rect.height() * 100 >= (long) view.getWidth() * view.getHeight() * threshold;
    }
}

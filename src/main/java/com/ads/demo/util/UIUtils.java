package com.ads.demo.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * View helpers.
 */
public class UIUtils {
    /**
     * Takes the view off its parent, if it has one.
     */
    public static void removeFromParent(View view) {
        // A null view, or one with no parent or a parent that is not a ViewGroup, is left as it
        // is.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}

package com.ixnotia.admediation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.widget.RelativeLayout;

import com.ixnotia.admediation.type.DGAdAnchor;

/**
 * The view that holds a banner ad inside the ad parent layout (a RelativeLayout). It is the banner
 * size (setBannerSize, in dp) and sits at the top or bottom of the parent (setPosition), or in an
 * explicit frame in pixels (setFrame).
 */
public class DGAdBannerView extends RelativeLayout {

    /**
     * Defaults to 320 x 50 dp. The size is shared by every banner and only affects positions set
     * after it changes.
     */
    private static Point sBannerSize = new Point(320, 50);

    public static void setBannerSize(Point size) {
        sBannerSize = size;
    }

    /**
     * Width and height in dp.
     */
    public static Point getBannerSize() {
        return sBannerSize;
    }

    public static int getBannerHeightInPixels() {
        return dipsToPixels(sBannerSize.y);
    }

    private static int dipsToPixels(float dips) {
        // Uses the system display density and rounds to the nearest pixel. For example, 50 dp at
        // density 2.75 gives 137.5 + 0.5, which is 138 px.
        return (int) (dips * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public DGAdBannerView(Context context) {
        super(context);
        // A new banner starts at the bottom, centred.
        setPosition(false, null);
    }

    /**
     * At the top or bottom edge of the parent, centred, or against the right edge for
     * DGAdAnchor.Right.
     */
    public void setPosition(boolean top, DGAdAnchor anchor) {
        LayoutParams params = new LayoutParams(dipsToPixels(sBannerSize.x), dipsToPixels(sBannerSize.y));
        params.addRule(top ? ALIGN_PARENT_TOP : ALIGN_PARENT_BOTTOM);
        // Every anchor other than Right, including null, centres the banner.
        params.addRule(DGAdAnchor.Right == anchor ? ALIGN_PARENT_RIGHT : CENTER_HORIZONTAL);
        setLayoutParams(params);
    }

    /**
     * A frame in pixels: x from the left edge, y from the top edge, or from the bottom edge when
     * top is false.
     */
    public void setFrame(float x, float y, float width, float height, boolean top) {
        // Sizes and margins are cut to whole pixels, not rounded, so 49.9 gives 49.
        LayoutParams params = new LayoutParams((int) width, (int) height);
        params.addRule(ALIGN_PARENT_LEFT);
        params.addRule(top ? ALIGN_PARENT_TOP : ALIGN_PARENT_BOTTOM);
        params.leftMargin = (int) x;
        if (top) {
            params.topMargin = (int) y;
        } else {
            // Measured from the bottom edge, so y is the gap below the banner.
            params.bottomMargin = (int) y;
        }
        setLayoutParams(params);
    }
}

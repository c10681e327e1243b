package com.ixnotia.android;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The launcher's background view with real bitmaps (NATIVE graphics), in a sandbox of its own: a plain
 * Application, as LauncherTest's GlobalApplication loads the game's native library into its sandbox.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class SplashViewTest {

    @Test
    public void anEmptyMeasurePassLeavesTheViewEmpty() {
        // The view is built on the plain Application and never attached to a window, so only the
        // measure pass below gives it a size.
        SplashView view = new SplashView(RuntimeEnvironment.getApplication());
        // Both specs are UNSPECIFIED with size 0. With nothing offered, the view must measure to a
        // height of 0.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(0, view.getMeasuredHeight());
    }
}

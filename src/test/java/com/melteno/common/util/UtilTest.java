/*
 * Checks two fallbacks in com.melteno.common's manifest helpers under a plain Application: the app
 * label when the manifest gives none, and meta-data lookups when there is no meta-data bundle.
 */
package com.melteno.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;

import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app facts that com.melteno.common's helpers read from the manifest. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilTest {

    @Test
    public void anAppWithoutALabelIsNamedByItsPackage() {
        Application app = RuntimeEnvironment.getApplication();
        // A copy with both label sources cleared, served through a ContextWrapper. getAppLabel
        // then has no label to load and must fall back to the package name, while the app's own
        // info is left untouched.
        final ApplicationInfo noLabel = new ApplicationInfo(app.getApplicationInfo());
        noLabel.labelRes = 0;
        noLabel.nonLocalizedLabel = null;
        Context context = new ContextWrapper(app) {
            @Override
            public ApplicationInfo getApplicationInfo() {
                return noLabel;
            }
        };
        assertEquals(app.getPackageName(), AppUtil.getAppLabel(context));
    }

    @Test
    public void aManifestWithoutMetaDataHasNoValueForAKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Util.getMetaData takes no Context, so AppContext is set up with this app before it is
        // called.
        AppContext.getInstance().onCreate(new AppConfig(app, false, false));
        // The case checked is a null metaData, not an empty bundle. Both helpers must answer null
        // rather than throw.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        assertNull(Util.getMetaData("MeltenoTrack_App_ID"));
        assertNull(com.zenbevio.melteno.LocalConfig.getMetaDataObject(app, "MeltenoTrack_App_ID"));
    }
}

/*
 * Checks that a daily counter in UserPrefs adds up within one local calendar day and reads as 0 on
 * the next, by moving the default time zone instead of the clock.
 */
package com.zenbevio.melteno;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.cocos2d.melteno.template.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserPrefsTest {

    @Test
    public void dailyCounterStartsAgainOnANewDay() {
        Utils.setContext(RuntimeEnvironment.getApplication());
        TimeZone saved = TimeZone.getDefault();
        try {
            // GMT-12 and GMT+14 are 26 hours apart, so the same instant always falls on different
            // local dates in the two zones.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"));
            UserPrefs.addIntegerForKeyDaily("app_opens", 1);
            UserPrefs.addIntegerForKeyDaily("app_opens", 1);
            assertEquals(2, UserPrefs.getIntegerForKeyDaily("app_opens", 0));

            // The local clock moves 26 hours on: another calendar day.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00"));
            assertEquals(0, UserPrefs.getIntegerForKeyDaily("app_opens", 0));
            UserPrefs.addIntegerForKeyDaily("app_opens", 1);
            assertEquals(1, UserPrefs.getIntegerForKeyDaily("app_opens", 0));
        } finally {
            // The default time zone is JVM-wide, so it is restored even if an assertion fails.
            TimeZone.setDefault(saved);
        }
    }
}

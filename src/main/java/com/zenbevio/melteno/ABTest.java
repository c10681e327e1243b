package com.zenbevio.melteno;

import com.melteno.sdk.TA;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The A/B group a player was bought into. The campaign names it in its ad group or creative as
 * "ab<group>_<build>", e.g. "spring_ab2_120": group 2, from build (version code) 120.
 */
public class ABTest {
    private static final String kABCode = "ab_code";
    private static final String kABBuild = "ab_build";
    private static final Pattern AB_PATTERN = Pattern.compile("ab(\\d{1,9})_(\\d{1,9})");

    private static Matcher find(String[] names) {
        for (String name : names) {
            if (name == null) continue;
            Matcher m = AB_PATTERN.matcher(name);
            if (m.find()) return m;
        }
        return null;
    }

    public static int parseABCode(String[] names) {
        Matcher m = find(names);
        return m != null ? Integer.parseInt(m.group(1)) : 0;
    }

    public static int parseBuildCode(String[] names) {
        Matcher m = find(names);
        return m != null ? Integer.parseInt(m.group(2)) : 0;
    }

    /**
     * Keeps the group and build, and sends them with every ThinkingData event.
     */
    public static void setABCode(int abCode, int build) {
        UserPrefs.setIntegerForKey(kABCode, abCode);
        UserPrefs.setIntegerForKey(kABBuild, build);
        JSONObject properties = new JSONObject();
        try {
            properties.put(kABCode, abCode);
            properties.put(kABBuild, build);
        } catch (JSONException e) {
        }
        TA._setSuperProperties(properties);
    }
}

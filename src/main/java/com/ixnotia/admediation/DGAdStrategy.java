/*
 * Turns a placement's JSON config into a strategy: timing values, a cache grade and the ordered
 * list of ad platforms to try for a user level. build reads each numeric key, converts seconds to
 * milliseconds and clamps delay and unfilled_times to minimums. Any key that is missing keeps the
 * field default. It then picks the index list for the user level, falling back to the all list,
 * removes invalid priorities for subscription placements, and maps each index to a platform id
 * through data.getCountries(). gradeHitTest treats grades as bit flags, and the Default value
 * matches anything.
 */
package com.ixnotia.admediation;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.factory.DGAdFactory;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DGAdStrategy {

    /**
     * Returns the user_level array if it is present and non-empty, else the all array if that is
     * non-empty, else null. A JSON type error is logged and also yields null. The array returned
     * belongs to root, so removing entries from it changes root.
     */
    public static JSONArray getIndexs(JSONObject root, String user_level) {
        if (root.has("ad_ids")) {
            try {
                JSONObject ad_ids_root = root.getJSONObject("ad_ids");
                if (ad_ids_root.has(user_level)) {
                    JSONArray keys = ad_ids_root.getJSONArray(user_level);
                    if (keys != null && keys.length() > 0) {
                        return keys;
                    }
                }
                if (ad_ids_root.has("all")) {
                    JSONArray keys = ad_ids_root.getJSONArray("all");
                    if (keys != null && keys.length() > 0) {
                        return keys;
                    }
                }
            } catch (JSONException e) {
                DGAdLog.e(e.toString());
            }
        }
        return null;
    }


    public static DGAdStrategy build(JSONObject root, String user_level, DGAdPlacementData data) {
        DGAdStrategy strategy = new DGAdStrategy();
        // The optLong fallback applies only when the key exists but cannot be read as a number. A
        // missing key keeps the field default.
        if (root.has("saturation")) {
            strategy.mSaturation = root.optLong("saturation", 1);
        } else {
            DGAdLog.e("saturation is not found!");
        }

        if (root.has("level")) {
            strategy.mGrade = DGAdCacheGroupGrade.parse(root.optLong("level", DGAdCacheGroupGrade.Low.getValue()));
        } else {
            DGAdLog.e("level is not found!");
        }

        if (root.has("loop_interval")) {
            // Seconds in the config become milliseconds here, and the cast truncates:
            // loop_interval 2.5 gives 2500, and 0.0015 gives 1.
            strategy.mRoundInterval = (long) (root.optDouble("loop_interval", 15) * 1000);
        } else {
            DGAdLog.e("loop_interval is not found!");
        }

        if (root.has("start_interval")) {
            strategy.mStartInterval = (long) (root.optDouble("start_interval", 1) * 1000);
        } else {
            DGAdLog.e("start_interval is not found!");
        }

        if (root.has("request_interval")) {
            strategy.mRequestInterval = (long) (root.optDouble("request_interval", 3) * 1000);
        } else {
            DGAdLog.e("request_interval is not found!");
        }

        if (root.has("delay")) {
            strategy.mDelayMultiple = (long) (root.optDouble("delay", 1) * 1000);
            // Example: delay 0.5 gives 500, which is below the floor, so it becomes 1000.
            if (strategy.mDelayMultiple < 1000) {
                DGAdLog.e("invalid delay:%d!", strategy.mDelayMultiple);
                strategy.mDelayMultiple = 1000;
            }
        } else {
            DGAdLog.e("delay is not found!");
        }

        if (root.has("unfilled_times")) {
            strategy.mFrozenReqNums = root.optLong("unfilled_times", 3);
            // A count of zero or below is replaced by 3.
            if (strategy.mFrozenReqNums < 1) {
                DGAdLog.e("invalid unfilled_times:%d!", strategy.mFrozenReqNums);
                strategy.mFrozenReqNums = 3;
            }
        } else {
            DGAdLog.e("unfilled_times is not found!");
        }

        if (root.has("request_sleep")) {
            strategy.mFrozenMs = (long) (root.optDouble("request_sleep", 5) * 1000);
        } else {
            DGAdLog.e("request_sleep is not found!");
        }

        JSONArray keys = getIndexs(root, user_level);


        // Walks backwards so that removing entry i does not shift entries still to be visited.
        // Each key indexes data.getCountries(), and an index out of range throws
        // ArrayIndexOutOfBoundsException.
        if (data.isSubs() && keys != null) {
            for (int i = keys.length() - 1; i >= 0; --i) {
                int d_index = keys.optInt(i);
                DGAdPriority priority = data.getCountries()[d_index];
                if (!priority.isValid()) {
                    DGAdLog.d("remove index=%d,platform=%s", d_index, priority.getPlatformId());
                    keys.remove(i);
                }
            }
        }

        // mGroupIndexs keeps every index, including unsupported platforms, so it may hold more
        // entries than mPlatforms and is not aligned with it.
        if (keys != null && keys.length() > 0) {
            int[] indexs = new int[keys.length()];
            for (int i = 0; i < keys.length(); ++i) {
                indexs[i] = keys.optInt(i);
                String platform_id = data.getCountries()[indexs[i]].getPlatformId();
                // Example: keys [0, 2] where index 2 is not supported for this ad type gives
                // mGroupIndexs {0, 2} but only one id in mPlatforms.
                if (DGAdFactory.isAdSupported(DGAdConfig.getAdPlatform(platform_id), data.getAdType())) {
                    strategy.mPlatforms.add(platform_id);
                } else {
                    DGAdLog.e("ad not supported:%s, type = %s", platform_id, data.getAdType());
                }
            }
            strategy.mGroupIndexs = indexs;
        } else {
            DGAdLog.e("ad_ids for %s is not found!", user_level);
        }
        return strategy;
    }


    public static boolean gradeHitTest(long targetGradeValue, long hitValue) {
        // Example: target 6 and hit 2 share a bit and match, while target 4 and hit 2 share none
        // and do not match. Default on either side matches whatever the bits are.
        if (DGAdCacheGroupGrade.Default.getValue() == targetGradeValue || DGAdCacheGroupGrade.Default.getValue() == hitValue) {
            DGAdLog.e("gradeHitTest: Default");
            return true;
        }
        return (hitValue & targetGradeValue) != 0;
    }

    public boolean isInGrade(long targetGradeValue) {
        // Uses the grade parsed from level, or Low when level was missing.
        return gradeHitTest(targetGradeValue, mGrade.getValue());
    }

    public long getSaturation() {
        return mSaturation;
    }

    public void setSaturation(long mSaturation) {
        this.mSaturation = mSaturation;
    }

    public long getStartInterval() {
        return mStartInterval;
    }

    public long getRequestInterval() {
        return mRequestInterval;
    }

    public long getRoundInterval() {
        return mRoundInterval;
    }

    public long getDelayMultiple() {
        return mDelayMultiple;
    }

    public long getFrozenReqNums() {
        return mFrozenReqNums;
    }

    public long getFrozenMs() {
        return mFrozenMs;
    }

    public DGAdCacheGroupGrade getGrade() {
        return mGrade;
    }

    public int[] getGroupIndexs() {
        return mGroupIndexs;
    }

    public ArrayList<String> getPlatforms() {
        return mPlatforms;
    }


    /**
     * Defaults kept when build finds no key. Every time value is in milliseconds.
     */
    private long mSaturation = 1;
    private long mStartInterval = 1 * 1000;
    private long mRequestInterval = 3 * 1000;
    private long mRoundInterval = 15 * 1000;
    private long mDelayMultiple = 1 * 1000;
    private long mFrozenReqNums = 3;
    private long mFrozenMs = 5000;
    /**
     * Stays null when no index list is found, so callers of getGroupIndexs must handle null.
     */
    private int[] mGroupIndexs = null;
    private ArrayList<String> mPlatforms = new ArrayList<>();
    private DGAdCacheGroupGrade mGrade = DGAdCacheGroupGrade.Low;
}

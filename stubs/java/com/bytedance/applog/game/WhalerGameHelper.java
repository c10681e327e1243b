package com.bytedance.applog.game;

import java.util.Map;

import org.json.JSONObject;

/** Stand-in for the AppLog SDK's play-session events: each becomes an AppLog event. */
public class WhalerGameHelper {
    public enum Result {
        SUCCESS,
        UNCOMPLETED,
        FAIL
    }

    public static void startPlay(String gameId, Map<String, Object> gameInfo) {
        GameReportHelper.send("start_play", "game_id", gameId, "game_info", new JSONObject(gameInfo));
    }

    public static void endPlay(String gameId, Result result, int payment, Map<String, Object> gameInfo) {
        GameReportHelper.send("end_play", "game_id", gameId, "result", result.name(),
                "payment", payment, "game_info", new JSONObject(gameInfo));
    }
}

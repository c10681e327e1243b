package com.zenbevio.melteno;

import android.content.Context;

/**
 * The game's own state and events: the win count, the account id, and the game events the Unity
 * game reports, handed to the game screen's listener.
 */
public class UnityGame {
    private static final String kVictoryCount = "victory_count";
    private static final String kAccountId = "account_id";
    private static final String kUserClickCount = "user_click_count";

    private static Context sContext;
    private static String sActivityClassName;
    private static UnityGameListener sListener;

    public static void setContext(Context context, String activityClassName) {
        sContext = context;
        sActivityClassName = activityClassName;
    }

    /**
     * Only one listener is kept. A later call replaces the earlier one, and null stops delivery.
     */
    public static void setUnityGameListener(UnityGameListener listener) {
        sListener = listener;
    }

    /**
     * Called by the game for each of its events.
     */
    public static void onGameEvent(String eventName) {
        // Events reported while no listener is set are dropped, not queued.
        if (sListener != null) {
            sListener.onGameEvent(eventName);
        }
    }

    /**
     * Called by the game when the player wins a game.
     */
    public static void onGameVictory() {
        // With no stored count the base is 0, so the first win stores 1.
        UserPrefs.setIntegerForKey(kVictoryCount, getVictoryCount() + 1);
    }

    public static int getVictoryCount() {
        return UserPrefs.getIntegerForKey(kVictoryCount, 0);
    }

    public static void setAccountId(String accountId) {
        UserPrefs.setStringForKey(kAccountId, accountId);
    }

    /**
     * Counts the player's clicks on ads.
     */
    public static void onUserClickAction() {
        // This is the plain counter, not a daily one, so it keeps growing across days.
        UserPrefs.setIntegerForKey(kUserClickCount, UserPrefs.getIntegerForKey(kUserClickCount, 0) + 1);
    }

    public interface UnityGameListener {
        void onGameEvent(String eventName);
    }
}

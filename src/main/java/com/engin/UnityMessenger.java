/*
 * Forwards native events to Unity by calling UnityPlayer.UnitySendMessage with the fixed game
 * object name, a method name equal to the Java method's name, and one string. Plain events go
 * through send, which turns null into "". Placement events go through sendPlacement, which wraps
 * placement and token in a JSON object. Numbers and booleans are sent as their text, and
 * moreDidRefresh sends a small JSON object of two counts.
 */
package com.engin;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the app's events to the Unity game: each one is a message to the game's object
 * {@value #GAME_OBJECT}, named after the method. A placement event carries
 * {"placement":..,"token":..}; the others carry their one value as text ("" when there is none).
 */
public class UnityMessenger {
    /**
     * UnitySendMessage finds the receiver by this name, so it must match the game object in the
     * Unity scene that holds the receiving script.
     */
    public static final String GAME_OBJECT = "UnityMessenger";

    private static void send(String method, String message) {
        // The method string names the script method Unity calls, so changing a name here without
        // the matching C# method stops that event from arriving.
        UnityPlayer.UnitySendMessage(GAME_OBJECT, method, message != null ? message : "");
    }

    private static void sendPlacement(String method, String placement, String token) {
        // For placement "main" and a null token the game receives an object with placement "main"
        // and token "", so both keys are always present.
        JSONObject json = new JSONObject();
        try {
            json.put("placement", placement != null ? placement : "");
            json.put("token", token != null ? token : "");
        } catch (JSONException e) {
            // put with a non-null key and a String value does not throw
        }
        send(method, json.toString());
    }

    public static void onDataDidChange(String message) {
        // message goes through unchanged, so its format is whatever the caller built.
        send("onDataDidChange", message);
    }

    public static void onRequestPermissionsResult(String message) {
        send("onRequestPermissionsResult", message);
    }

    public static void onNativeXDismissed(String message) {
        send("onNativeXDismissed", message);
    }

    public static void moreDidShow(String message) {
        send("moreDidShow", message);
    }

    public static void interstitialDidShow(String message) {
        send("interstitialDidShow", message);
    }

    public static void interstitialDidClick(String message) {
        send("interstitialDidClick", message);
    }

    public static void interstitialDidClose(String message) {
        send("interstitialDidClose", message);
    }

    public static void startInterstitialDidShow(String message) {
        send("startInterstitialDidShow", message);
    }

    public static void startInterstitialDidClick(String message) {
        send("startInterstitialDidClick", message);
    }

    public static void stickeeDidShow(String message) {
        send("stickeeDidShow", message);
    }

    public static void stickeeDidClick(String message) {
        send("stickeeDidClick", message);
    }

    public static void onCloudAuth(String message) {
        send("onCloudAuth", message);
    }

    public static void onCloudPullData(String message) {
        send("onCloudPullData", message);
    }

    public static void onCloudPushData(String message) {
        send("onCloudPushData", message);
    }

    public static void onCloudPullDeviceData(String message) {
        send("onCloudPullDeviceData", message);
    }

    public static void onCloudPushDeviceData(String message) {
        send("onCloudPushDeviceData", message);
    }

    public static void onNetworkInfo(String message) {
        send("onNetworkInfo", message);
    }

    public static void onBannerShown(String placement, String token) {
        sendPlacement("onBannerShown", placement, token);
    }

    public static void onBannerClicked(String placement, String token) {
        sendPlacement("onBannerClicked", placement, token);
    }

    /**
     * This is a separate Unity method from onBannerShown, with the same kind of JSON payload.
     */
    public static void onBbannerShown(String placement, String token) {
        sendPlacement("onBbannerShown", placement, token);
    }

    public static void onBbannerClicked(String placement, String token) {
        sendPlacement("onBbannerClicked", placement, token);
    }

    public static void onInterstitialLoaded(String placement, String token) {
        sendPlacement("onInterstitialLoaded", placement, token);
    }

    public static void onInterstitialShown(String placement, String token) {
        sendPlacement("onInterstitialShown", placement, token);
    }

    public static void onInterstitialClicked(String placement, String token) {
        sendPlacement("onInterstitialClicked", placement, token);
    }

    public static void onInterstitialDismissed(String placement, String token) {
        sendPlacement("onInterstitialDismissed", placement, token);
    }

    public static void onRewardedVideoLoaded(String placement, String token) {
        sendPlacement("onRewardedVideoLoaded", placement, token);
    }

    public static void onRewardedVideoShown(String placement, String token) {
        sendPlacement("onRewardedVideoShown", placement, token);
    }

    public static void onRewardedVideoClicked(String placement, String token) {
        sendPlacement("onRewardedVideoClicked", placement, token);
    }

    public static void onRewardedVideoDismissed(String placement, String token) {
        sendPlacement("onRewardedVideoDismissed", placement, token);
    }

    public static void onRewardedVideoCompleted(String placement, String token) {
        sendPlacement("onRewardedVideoCompleted", placement, token);
    }

    public static void onNativeAdShown(String placement, String token) {
        sendPlacement("onNativeAdShown", placement, token);
    }

    public static void onNativeAdClicked(String placement, String token) {
        sendPlacement("onNativeAdClicked", placement, token);
    }

    public static void onUnityShareResult(boolean success) {
        // Arrives as the text "true" or "false".
        send("onUnityShareResult", String.valueOf(success));
    }

    /**
     * @param result 1: the reward was earned, 0: closed without reward, 2: a rewarded
     *               interstitial was closed
     */
    public static void videoDismiss(int result) {
        // The code is sent as its decimal text; a rewarded video closed without reward sends "0".
        send("videoDismiss", String.valueOf(result));
    }

    public static void tapjoyContentIsReady() {
        // Sends an empty message; the method name alone is the event.
        send("tapjoyContentIsReady", "");
    }

    public static void addTapjoyCurrency(int amount) {
        // amount is sent as decimal text, so 25 becomes "25"; negative values pass through
        // unchanged.
        send("addTapjoyCurrency", String.valueOf(amount));
    }

    public static void moreDidRefresh(long clicks, long shows) {
        // Unlike the other events, the counts go as JSON numbers: clicks 3 and shows 40 give an
        // object with 3 and 40 as numbers, not strings.
        JSONObject json = new JSONObject();
        try {
            json.put("clicks", clicks);
            json.put("shows", shows);
        } catch (JSONException e) {
            // put with a non-null key and a long value does not throw
        }
        send("moreDidRefresh", json.toString());
    }

    public static void onAppQuit() {
        send("onAppQuit", "");
    }
}

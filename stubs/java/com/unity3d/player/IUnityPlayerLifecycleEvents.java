package com.unity3d.player;

/**
 * Stand-in for the Unity engine's player lifecycle callbacks (the engine cannot run here), with
 * the members the app's UnityPlayerActivity implements.
 */
public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}

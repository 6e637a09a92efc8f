// Stands in for the Unity engine's com.unity3d.player.IUnityPlayerLifecycleEvents.
package com.unity3d.player;

/** Told when the player unloads or quits. */
public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}

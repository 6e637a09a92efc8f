/*
 * Startup stages published through GameInteractor.getInitStatus, including failure states for the
 * asset and profile steps.
 */
package com.belvilio.kai.game;

public enum  UnityInitializationStage {
    NOT_INITIALIZED,
    SCENE_INITIALIZED,
    ASSET_INITIALIZED,
    ASSET_INITIALIZATION_FAILURE,
    PROFILE_INITIALIZED,
    PROFILE_INITIALIZATION_FAILURE,
    GAME_INITIALIZED,
    MUSIC_INITIALIZED,
    INITIALIZATION_COMPLETE;
}

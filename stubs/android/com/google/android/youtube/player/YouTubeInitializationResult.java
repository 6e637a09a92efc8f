// Stands in for the YouTube Android Player API's com.google.android.youtube.player.YouTubeInitializationResult.
package com.google.android.youtube.player;

/** How initializing the player service went. */
public enum YouTubeInitializationResult { SUCCESS, SERVICE_MISSING, UNKNOWN_ERROR }

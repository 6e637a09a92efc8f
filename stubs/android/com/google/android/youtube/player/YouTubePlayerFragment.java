// Stands in for the YouTube Android Player API's com.google.android.youtube.player.YouTubePlayerFragment (only its class is named).
package com.google.android.youtube.player;

/** The framework-fragment form of the player; the app names only its class. */
public class YouTubePlayerFragment {
}

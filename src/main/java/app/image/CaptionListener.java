/*
 * Receives label text changes and fullscreen on/off changes, for example from a MediaController.
 */
package app.image;

public interface CaptionListener {
    void onCaptionChanged(String label);
    void onFullscreen(boolean fullscreen);
}

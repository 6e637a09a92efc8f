/*
 * Callbacks through which the WebView client reports page loading progress and failures.
 */
package app.game.web;

public interface GameLoadListener {

    void onLoadingComplete();

    void onConnectionError();

    void onLoadingStarted();

    void onGameNotFound();

    void onError();
}

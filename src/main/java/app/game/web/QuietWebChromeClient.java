/*
 * Stops the game page from showing JavaScript dialogs. Alerts, confirms and prompts are cancelled
 * and reported as handled, so no dialog appears and scripts receive the dismissed result. Console
 * messages are passed on to the default handling.
 */
package app.game.web;

import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class QuietWebChromeClient extends WebChromeClient {


    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

        String message = consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId();
        return super.onConsoleMessage(consoleMessage);
    }

    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        result.cancel();
        return true;
    }

    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        result.cancel();
        return true;
    }

    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        result.cancel();
        return true;
    }

}

/*
 * Accepts a media reference only when, after trimming, it is an http or https URL.
 */
package app.util;

import android.webkit.URLUtil;

/**
 * Turns the media reference of a chat reply ("image=<ref>", "video=<ref>") into the URL to show.
 */
public class ContentUrlResolver {

    /**
     * Returns the reference when it is an http or https URL, or null when it can't be resolved, in
     * which case the caller shows no media.
     */
    public static String resolve(String reference) {
        if (reference == null) {
            return null;
        }
        String url = reference.trim();
        // isNetworkUrl checks the scheme prefix. A reference with surrounding spaces is returned
        // trimmed, while a bare file name or an ftp reference gives null.
        return URLUtil.isNetworkUrl(url) ? url : null;
    }
}

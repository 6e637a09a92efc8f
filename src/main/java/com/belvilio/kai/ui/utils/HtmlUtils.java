/*
 * Converts HTML to Spanned text and builds a Wikipedia-styled HTML page for a Content item.
 * buildWikiHtml wraps the content's HTML-encoded description in a page with a transparent
 * background and the given font size. When the content has an image URL, the page also gets a
 * right-floated, linked image sized from the screen dimensions.
 */
package com.belvilio.kai.ui.utils;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.belvilio.kai.corella.models.contents.Content;

public class HtmlUtils {


    public static Spanned fromHtml(String html) {
        Spanned spanned = null;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY is the behaviour that was used for versions below android N
            // we are using this flag to give a consistent behaviour
            spanned = Html.fromHtml(html,Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(html);
        }
        return spanned;
    }

    /**
     * Returns "" when content is null or its description is null or blank; only the first image
     * URL is used.
     */
    public static String buildWikiHtml(Content content, float screenSize[], float wikiFont) {
        String url = null;
        if (content == null) {
            return "";
        }
        String html = "";
        String description = content.getDescription();
        if(content.getImageUrls() != null && content.getImageUrls().size() > 0)
            url = content.getImageUrls().get(0);
        new StringBuilder().append("Wiki image url").append(url);
        // Index 0 is taken as height and index 1 as width. For example, {1920, 1080} gives a
        // max-height of 1286 and a max-width of 507 after the int casts in the style below.
        float height = screenSize[0] * 0.67f;
        float width = screenSize[1] * 0.47f;
        if (description != null && ! description.trim().equals("")) {


            // The link's onClick calls Android.showToast(), so the WebView showing this page needs
            // a JavaScript object exposed under the name Android for the click to reach app code.
            String html1 = "<html><head><script type=\"text/javascript\">function showAndroidToast() {" +
                    "Android.showToast();" +
                    "} </script><meta name=\"viewport\" content=\"width=device-width, user-scalable=no," +
                    "initial-scale=1\" /><style type=\"text/css\">@font-face {    font-family: Helvetica;    src: url" +
                    "(\"fonts/HelveticaNeue.otf\")}body {    background-color: #00000000;    color: #000000;    font-family:" +
                    " Helvetica;    font-size: " + wikiFont + ";    text-align: left;    padding:10;    line-height:150%;}a {   " +
                    "color: #000000;   text-decoration: none;}img {   float: right;   display:inline;   padding: 0 0 15px 15px;   " +
                    "max-height:" + (int)height + ";   max-width: " + (int)width + ";}</style></head>";

            // Encoding comes before the newline replacement so the inserted <br/> tags stay markup
            // while any markup in the text shows literally; each newline becomes two breaks.
            description = TextUtils.htmlEncode(description);
            if (description.contains("\n"))
                description = description.replace("\n", "<br/><br/>");

            String encodedUrl = url == null ? null : TextUtils.htmlEncode(url);
            String wikiLogo =  "<a href=\"" + encodedUrl + "\" onClick=\"showAndroidToast()\"><img src=\"" + encodedUrl +  "\"/></a>";
            String wikiAbt = "<div><p>" + description + "</p></div></body></html>";
            String global = html1 + "<body>" +
                    "<p style=\"text-align:center; color:silver\">From <b>Wikipedia</b></p>";

            // Without an image URL the linked image is left out entirely rather than pointing at
            // "null".
            html =  global + (url == null? "" : wikiLogo) + wikiAbt;
        }
        new StringBuilder().append("html:: ").append(html);
        return html;
    }

}

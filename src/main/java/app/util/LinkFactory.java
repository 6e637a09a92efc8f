/*
 * Builds a bold, underlined clickable link for the given text whose color stays the same when
 * highlighted.
 */
package app.util;

import com.klinker.android.link_builder.Link;

public class LinkFactory {

    public static Link createLink(String name, int color, Link.OnClickListener listener) {
        return new com.klinker.android.link_builder.Link(name)
                .setTextColor(color)
                .setTextColorOfHighlightedLink(color)
                .setUnderlined(true)
                .setBold(true)
                .setOnClickListener(listener);
    }
}

/*
 * Builds a StringJoiner from a delimiter, prefix and suffix; with no elements added it yields just
 * prefix plus suffix.
 */
package app.text;

import java.util.StringJoiner;

/**
 * @see StringJoiner
 */
public final class StringJoinerFactory {

    public static StringJoiner newJoiner(CharSequence delimiter,
                                         CharSequence prefix,
                                         CharSequence suffix) {
        return new StringJoiner(delimiter, prefix, suffix);
    }
}

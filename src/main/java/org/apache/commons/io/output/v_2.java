/*
 * Static helpers. a, b and c forward a char, a whole CharSequence, or a start/end range of one to
 * the matching append method of the given UncheckedAppendable and return its result. d wraps a
 * plain Appendable in an UncheckedAppendableImpl.
 */
package org.apache.commons.io.output;

public final class v_2 {

    public static Appendable a(UncheckedAppendable uncheckedAppendable, char c) {
        return uncheckedAppendable.append_2(c);
    }

    public static Appendable b(UncheckedAppendable uncheckedAppendable, CharSequence charSequence) {
        return uncheckedAppendable.append_3(charSequence);
    }

    public static Appendable c(
            UncheckedAppendable uncheckedAppendable,
            CharSequence charSequence,
            int start,
            int end) {
        return uncheckedAppendable.append_4(charSequence, start, end);
    }

    public static UncheckedAppendable d(Appendable appendable) {
        return new UncheckedAppendableImpl(appendable);
    }
}

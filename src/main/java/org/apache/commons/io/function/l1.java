package org.apache.commons.io.function;

import java.util.Objects;
import java.util.Spliterator;

/**
 * Static helpers for {@link IOSpliterator}.
 */
public final class l1 {

    /**
     * Returns a plain Spliterator view backed by the given IOSpliterator.
     */
    public static Spliterator a(final IOSpliterator spliterator) {
        return new UncheckedIOSpliterator<>(spliterator);
    }

    public static int b(final IOSpliterator spliterator) {
        return spliterator.unwrap().characteristics();
    }

    public static long c(final IOSpliterator spliterator) {
        return spliterator.unwrap().estimateSize();
    }

    /**
     * Performs the given action for each remaining element, sequentially in the current thread, until all elements have been processed or the action throws an exception.
     *
     * @param spliterator The spliterator to advance
     * @param action The action to perform for each element
     */
    public static void d(final IOSpliterator spliterator, final IOConsumer action) {
        // Loops on the IOSpliterator's own tryAdvance until it returns false. An exception from
        // the action ends the loop and propagates.
        while (spliterator.tryAdvance(action)) {
            // nop
        }
    }

    /**
     * A comparator that is not an IOComparator throws ClassCastException. A null comparator passes
     * the cast.
     */
    public static IOComparator e(final IOSpliterator spliterator) {
        return (IOComparator) spliterator.unwrap().getComparator();
    }

    public static long f(final IOSpliterator spliterator) {
        // Spliterator.getExactSizeIfKnown gives -1 when the source is not SIZED.
        return spliterator.unwrap().getExactSizeIfKnown();
    }

    public static boolean g(final IOSpliterator spliterator, final int characteristics) {
        return spliterator.unwrap().hasCharacteristics(characteristics);
    }

    public static boolean h(final IOSpliterator spliterator, final IOConsumer action) {
        // unwrap() runs before the null check, but a null action still fails before any element is
        // consumed.
        return spliterator.unwrap().tryAdvance(Objects.requireNonNull(action, "action").asConsumer());
    }

    public static IOSpliterator i(final IOSpliterator spliterator) {
        // trySplit returns null when no split is possible, and that null goes straight to j.
        return j(spliterator.unwrap().trySplit());
    }

    public static <E> IOSpliterator<E> j(final Spliterator<E> spliterator) {
        return IOSpliteratorAdapter.adapt(spliterator);
    }
}

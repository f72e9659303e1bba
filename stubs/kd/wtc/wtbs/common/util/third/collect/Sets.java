/*
 * Stand-in for the time-attendance base service library's set factory; Guava does the work.
 */
package kd.wtc.wtbs.common.util.third.collect;

import java.util.HashSet;
import java.util.LinkedHashSet;

public final class Sets {

    private Sets() {
    }

    public static <E> HashSet<E> newHashSetWithExpectedSize(int size) {
        return com.google.common.collect.Sets.newHashSetWithExpectedSize(size);
    }

    public static <E> LinkedHashSet<E> newLinkedHashSetWithExpectedSize(int size) {
        return com.google.common.collect.Sets.newLinkedHashSetWithExpectedSize(size);
    }
}

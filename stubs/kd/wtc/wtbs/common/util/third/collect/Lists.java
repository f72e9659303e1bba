/*
 * Stand-in for the time-attendance base service library's list factory; Guava does the work.
 */
package kd.wtc.wtbs.common.util.third.collect;

import java.util.ArrayList;

public final class Lists {

    private Lists() {
    }

    @SafeVarargs
    public static <E> ArrayList<E> newArrayList(E... elements) {
        return com.google.common.collect.Lists.newArrayList(elements);
    }

    public static <E> ArrayList<E> newArrayListWithExpectedSize(int size) {
        return com.google.common.collect.Lists.newArrayListWithExpectedSize(size);
    }
}

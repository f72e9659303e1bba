/*
 * Stand-in for the host platform's HR object helpers: equality that treats numbers of different
 * boxed types by value.
 */
package kd.hr.hbp.common.util;

import java.math.BigDecimal;
import java.util.Objects;

public final class HRObjectUtils {

    private HRObjectUtils() {
    }

    public static boolean equals(Object left, Object right) {
        if (left instanceof Number && right instanceof Number) {
            return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString())) == 0;
        }
        return Objects.equals(left, right);
    }
}

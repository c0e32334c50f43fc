/*
 * Truncates a double toward zero: precision 0 means unlimited, so the exact value is kept and
 * intValue drops the fraction, e.g. -2.7 gives -2.
 */
package com.ec.zizera.util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

public class MathUtils {

    private MathUtils() {
        //not called
    }

    public static int trunc(double original) {
        MathContext mathContext = new MathContext(0, RoundingMode.DOWN);
        BigDecimal one = new BigDecimal(original, mathContext);
        return one.intValue();
    }
}

package standin;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Money and prices are kept as long cents (2 decimals); these helpers read and write them. */
public final class Money {
    private Money() {
    }

    /** Cents as text with exactly 2 decimals, e.g. 123456 -> "1234.56". */
    public static String fmt(long cents) {
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    /** Exact parse: at most 2 decimals, else NumberFormatException. */
    public static long parse(String s) {
        try {
            return new BigDecimal(s.trim()).movePointRight(2).stripTrailingZeros().longValueExact();
        } catch (ArithmeticException e) {
            throw new NumberFormatException("more than 2 decimals: " + s);
        }
    }

    /** A money field (yuan, at most 2 decimals, > 0), or a refusal naming it. */
    static long positive(String text, String what) {
        long v;
        try {
            v = parse(text);
        } catch (RuntimeException e) {
            throw new Refused(what + "错误:" + text);
        }
        if (v <= 0) {
            throw new Refused(what + "必须大于0");
        }
        return v;
    }

    /** Lenient parse rounded half-up to cents; def when not a number. */
    public static long parseOr(String s, long def) {
        try {
            return new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP).movePointRight(2).longValueExact();
        } catch (NumberFormatException | ArithmeticException e) {
            return def;
        }
    }

    /** prev * percent / 100, rounded half-up to a cent (limit up: 110, limit down: 90). */
    public static long limit(long prevCents, int percent) {
        return BigDecimal.valueOf(prevCents).multiply(BigDecimal.valueOf(percent))
                .divide(BigDecimal.valueOf(100), 0, RoundingMode.HALF_UP).longValueExact();
    }

    /** (last - prev) / prev as a percentage with 2 decimals and a "%", e.g. "-1.25%". */
    public static String changePct(long lastCents, long prevCents) {
        if (prevCents <= 0) {
            return "0.00%";
        }
        BigDecimal pct = BigDecimal.valueOf(lastCents - prevCents).multiply(BigDecimal.valueOf(100))
                .divide(BigDecimal.valueOf(prevCents), 2, RoundingMode.HALF_UP);
        return pct.toPlainString() + "%";
    }
}

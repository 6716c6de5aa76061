package app.util;

/**
 * The steps of generated hashCode methods: the running hash plus a field's hash, times the
 * multiplier (31), as in ((a * 31 + b) * 31 + c).
 */
public final class HashUtils {
    private HashUtils() {
    }

    public static int mixFloat(float value, int hash, int multiplier) {
        return (hash + Float.hashCode(value)) * multiplier;
    }

    public static int addFloatHash(float value, int hash, int multiplier) {
        return mixFloat(value, hash, multiplier);
    }

    public static int mixInt(int value, int hash, int multiplier) {
        return (hash + Integer.hashCode(value)) * multiplier;
    }
}

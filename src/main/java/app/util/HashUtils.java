package app.util;

/** The step of a generated hashCode: adds a field's hash to the running sum, then multiplies. */
public final class HashUtils {
    private HashUtils() {}

    public static int mixInt(int value, int sum, int multiplier) {
        return (sum + Integer.hashCode(value)) * multiplier;
    }
}

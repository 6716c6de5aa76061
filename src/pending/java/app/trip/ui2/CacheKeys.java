/*
 * Two shared static instances, each built from a lambda singleton, false and a fixed integer.
 */
package app.trip.ui2;

public abstract class CacheKeys {
    public static final V.a_2 firstCacheKey = new V.a_2(ScreenSlotLambda.INSTANCE, false, 1283773287);
    public static final V.a_2 secondCacheKey = new V.a_2(ButtonLabelLambda.INSTANCE, false, 863492945);
}

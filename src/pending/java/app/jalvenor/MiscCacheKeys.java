/*
 * Holds two static constants, one from each holder class, with the flag false.
 */
package app.jalvenor;

public abstract class MiscCacheKeys {
    public static final V.a_2 miscCache = new V.a_2(ParkingComposables.pricingNotice, false, 375162735);
    public static final V.a_2 miscListCache = new V.a_2(ComposableSlots.slotBigF, false, 1293932477);
}

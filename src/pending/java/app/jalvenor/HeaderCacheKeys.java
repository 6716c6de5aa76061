/*
 * Holds three static constants built once at class initialization from ComposableSlots members,
 * the flag false and distinct integers.
 */
package app.jalvenor;

public abstract class HeaderCacheKeys {
    public static final V.a_2 headerCache = new V.a_2(ComposableSlots.slotO, false, 1231949009);
    public static final V.a_2 headerListCache = new V.a_2(ComposableSlots.slotP, false, 1035433205);
    public static final V.a_2 headerDetailCache = new V.a_2(ComposableSlots.slotQ, false, 1927647676);
}

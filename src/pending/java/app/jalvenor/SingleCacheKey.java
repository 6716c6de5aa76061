package app.jalvenor;

/**
 * Built once at class load and shared by all callers.
 */
public abstract class SingleCacheKey {
    public static final V.a_2 singleCache = new V.a_2(ComposableSlots.slotR, false, -231764471);
}

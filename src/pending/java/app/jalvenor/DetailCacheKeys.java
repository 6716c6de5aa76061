/*
 * Holds 13 static constants, each built once at class initialization from a ParkingComposables or
 * ComposableSlots member, the flag false and an integer that differs between fields.
 */
package app.jalvenor;

/**
 * Abstract so it cannot be instantiated; reading any field initializes all 13 together.
 */
public abstract class DetailCacheKeys {
    public static final V.a_2 detailCache = new V.a_2(ParkingComposables.statusBadge, false, 1770767751);
    public static final V.a_2 detailItemCache = new V.a_2(ParkingComposables.checkoutRow, false, 2062096255);
    public static final V.a_2 detailDayCache = new V.a_2(ParkingComposables.parkingTimer, false, -1871301914);
    public static final V.a_2 detailStopCache = new V.a_2(ParkingComposables.durationInput, false, 250992825);
    /**
     * From here through detailNoteCache the sources come from ComposableSlots; the other entries
     * use ParkingComposables.
     */
    public static final V.a_2 detailSegmentCache = new V.a_2(ComposableSlots.slotBigA, false, -1105566782);
    public static final V.a_2 detailPointCache = new V.a_2(ComposableSlots.slotBigB, false, -194647357);
    public static final V.a_2 detailTripCache = new V.a_2(ComposableSlots.slotBigC, false, -656753449);
    public static final V.a_2 detailRouteCache = new V.a_2(ComposableSlots.slotBigD, false, -2056991218);
    public static final V.a_2 detailMapCache = new V.a_2(ComposableSlots.slotBigE, false, -995558406);
    public static final V.a_2 detailPhotoCache = new V.a_2(ComposableSlots.slotY, false, 1156130977);
    public static final V.a_2 detailNoteCache = new V.a_2(ComposableSlots.slotZ, false, 2017964579);
    public static final V.a_2 detailUserCache = new V.a_2(ParkingComposables.sectionDivider, false, -1947281816);
    /**
     * Declared last, so it is created after all other entries.
     */
    public static final V.a_2 detailMemberCache = new V.a_2(ParkingComposables.summaryCard, false, -1516365015);
}

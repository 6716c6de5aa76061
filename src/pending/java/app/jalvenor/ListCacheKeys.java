/*
 * Holds 13 static constants, each built once at class initialization from a ParkingComposables or
 * ComposableSlots member, the flag false and an integer that differs between fields.
 */
package app.jalvenor;

/**
 * Abstract so it cannot be instantiated. Reading any field first initializes ComposableSlots and
 * ParkingComposables if needed, then all 13 entries.
 */
public abstract class ListCacheKeys {
    public static final V.a_2 listCache = new V.a_2(ParkingComposables.locatingPanel, false, 2128449809);
    public static final V.a_2 listItemCache = new V.a_2(ComposableSlots.slotU, false, -1152246459);
    public static final V.a_2 listDayCache = new V.a_2(ParkingComposables.tooltipText, false, 881686181);
    public static final V.a_2 listStopCache = new V.a_2(ParkingComposables.captionRow, false, 248319645);
    public static final V.a_2 listSegmentCache = new V.a_2(ParkingComposables.loadingIndicator, false, 446173446);
    public static final V.a_2 listPointCache = new V.a_2(ParkingComposables.progressLabels, false, -886625755);
    /**
     * The source holder changes per field with no fixed pattern. listItemCache and listTripCache
     * through listNoteCache use ComposableSlots.
     */
    public static final V.a_2 listTripCache = new V.a_2(ComposableSlots.slotV, false, -1690898973);
    public static final V.a_2 listRouteCache = new V.a_2(ComposableSlots.slotW, false, -1532379703);
    public static final V.a_2 listMapCache = new V.a_2(ComposableSlots.slotX, false, -142039849);
    public static final V.a_2 listPhotoCache = new V.a_2(ComposableSlots.slotS, false, 1415747171);
    public static final V.a_2 listNoteCache = new V.a_2(ComposableSlots.slotT, false, -1392253804);
    public static final V.a_2 listUserCache = new V.a_2(ParkingComposables.permissionNotice, false, 1145608027);
    public static final V.a_2 listMemberCache = new V.a_2(ParkingComposables.helpText, false, 2142842926);
}

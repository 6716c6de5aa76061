/*
 * Holds 24 static constants, each built once when the class is first initialized. Each comes from
 * a ComposableSlots or ParkingComposables member, the flag false and an integer that differs
 * between fields. Reading any one field creates all 24, and first initializes ComposableSlots and
 * ParkingComposables if they are not already initialized.
 */
package app.jalvenor;

/**
 * Declared abstract so it cannot be instantiated; it only groups the constants.
 */
public abstract class CanvasCacheKeys {
    /**
     * Only the source member and the integer vary between entries, and every integer in this class
     * is different.
     */
    public static final V.a_2 canvasCache = new V.a_2(ComposableSlots.slotE, false, -2028722286);
    public static final V.a_2 jalvenorCache = new V.a_2(ParkingComposables.settingsRow, false, -895379825);
    public static final V.a_2 dayCache = new V.a_2(ParkingComposables.confirmDialog, false, 178759750);
    public static final V.a_2 stopCache = new V.a_2(ComposableSlots.slotN, false, 933561141);
    public static final V.a_2 segmentCache = new V.a_2(ParkingComposables.listHeader, false, 1040013099);
    public static final V.a_2 pointCache = new V.a_2(ParkingComposables.footerActions, false, 1846654429);
    public static final V.a_2 tripCache = new V.a_2(ParkingComposables.toolbarTitle, false, -947761126);
    public static final V.a_2 routeCache = new V.a_2(ParkingComposables.cancelButton, false, -1724711485);
    public static final V.a_2 mapCache = new V.a_2(ParkingComposables.retryButton, false, 1338419669);
    /**
     * The source holder is chosen per field, not by position: this entry and userCache below both
     * draw from ComposableSlots.
     */
    public static final V.a_2 photoCache = new V.a_2(ComposableSlots.slotF, false, -1228535318);
    public static final V.a_2 noteCache = new V.a_2(ParkingComposables.dialogBody, false, -1287042845);
    public static final V.a_2 userCache = new V.a_2(ComposableSlots.slotG, false, 1897362823);
    public static final V.a_2 memberCache = new V.a_2(ParkingComposables.mapLegend, false, 624395421);
    public static final V.a_2 inviteCache = new V.a_2(ComposableSlots.slotH, false, 1179228504);
    public static final V.a_2 syncCache = new V.a_2(ComposableSlots.slotI, false, 1489327311);
    public static final V.a_2 draftCache = new V.a_2(ComposableSlots.slotJ, false, 146124024);
    public static final V.a_2 settingsCache = new V.a_2(ComposableSlots.slotK, false, -885337193);
    public static final V.a_2 historyCache = new V.a_2(ParkingComposables.moreHorizIconButton, false, 25031968);
    public static final V.a_2 searchCache = new V.a_2(ParkingComposables.searchBar, false, 2038394462);
    public static final V.a_2 profileCache = new V.a_2(ParkingComposables.emptyStateText, false, -1249891587);
    public static final V.a_2 exportCache = new V.a_2(ComposableSlots.slotL, false, 204201678);
    public static final V.a_2 shareCache = new V.a_2(ParkingComposables.errorBanner, false, -1110884459);
    public static final V.a_2 templateCache = new V.a_2(ParkingComposables.navigationBar, false, -1720103125);
    /**
     * As the last field, it is created after every constant above.
     */
    public static final V.a_2 archiveCache = new V.a_2(ComposableSlots.slotM, false, -1242431435);
}

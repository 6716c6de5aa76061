/*
 * Holds seven static V.a_2 fields, built once at class load. The first comes from
 * ParkingComposables.closeButton, two come from ComposableSlots and four from
 * ExtraComposableSlots.
 */
package app.jalvenor;

public abstract class ViewSettingKeys {

    public static final V.a_2 lambda1 = new V.a_2(ParkingComposables.closeButton, false, -509059326);

    public static final V.a_2 lambda2 = new V.a_2(ComposableSlots.slot3, false, -1361342882);

    /**
     * lambda3 to lambda6 use ExtraComposableSlots slot0 to slot3, in that order.
     */
    public static final V.a_2 lambda3 = new V.a_2(ExtraComposableSlots.slot0, false, -781822032);

    public static final V.a_2 lambda4 = new V.a_2(ExtraComposableSlots.slot1, false, -1877958553);

    public static final V.a_2 lambda5 = new V.a_2(ExtraComposableSlots.slot2, false, -1425461143);

    public static final V.a_2 lambda6 = new V.a_2(ExtraComposableSlots.slot3, false, -1199212438);

    public static final V.a_2 lambda7 = new V.a_2(ComposableSlots.slot4, false, -834161892);
}

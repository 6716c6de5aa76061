/*
 * Holds thirteen static V.a_2 fields, each built once at class load from a slot, false and a fixed
 * integer. Fields 1, 2, 7, 12 and 13 take their slot from ExtraComposableSlots, and the rest from
 * ComposableSlots.
 */
package app.jalvenor;

public abstract class MoreSettingKeys {

    /**
     * The class is abstract and has no methods, so these fields are reached only statically.
     */
    public static final V.a_2 lambda1 = new V.a_2(ExtraComposableSlots.slot5, false, 2027594341);

    public static final V.a_2 lambda2 = new V.a_2(ExtraComposableSlots.slot8, false, 1040144690);

    public static final V.a_2 lambda3 = new V.a_2(ComposableSlots.slot7, false, 418176956);

    public static final V.a_2 lambda4 = new V.a_2(ComposableSlots.slot8, false, 1716438965);

    public static final V.a_2 lambda5 = new V.a_2(ComposableSlots.slot9, false, -967188591);

    public static final V.a_2 lambda6 = new V.a_2(ComposableSlots.slot10, false, -761322221);

    public static final V.a_2 lambda7 = new V.a_2(ExtraComposableSlots.slot9, false, -1900640552);

    public static final V.a_2 lambda8 = new V.a_2(ComposableSlots.slot11, false, 1916484305);

    public static final V.a_2 lambda9 = new V.a_2(ComposableSlots.slot12, false, -33282660);

    /**
     * lambda10 and lambda11 use ComposableSlots slot5 and slot6, lower than the slots used by
     * lambda3 to lambda9.
     */
    public static final V.a_2 lambda10 = new V.a_2(ComposableSlots.slot5, false, 1245415573);

    public static final V.a_2 lambda11 = new V.a_2(ComposableSlots.slot6, false, 1583918743);

    public static final V.a_2 lambda12 = new V.a_2(ExtraComposableSlots.slot6, false, -998344164);

    public static final V.a_2 lambda13 = new V.a_2(ExtraComposableSlots.slot7, false, -829092579);
}

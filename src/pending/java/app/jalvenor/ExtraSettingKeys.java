/*
 * Holds twenty-six static V.a_2 fields, each built once at class load from a slot, false and a
 * fixed integer. Sixteen slots come from ComposableSlots and ten from ExtraComposableSlots. The
 * numbering of the lambda fields does not follow slot order.
 */
package app.jalvenor;

public abstract class ExtraSettingKeys {

    /**
     * Taken together, the ComposableSlots fields use slots 13 to 28 once each.
     */
    public static final V.a_2 lambda1 = new V.a_2(ComposableSlots.slot13, false, 426938443);

    public static final V.a_2 lambda2 = new V.a_2(ComposableSlots.slot21, false, -1450906324);

    /**
     * Taken together, the ExtraComposableSlots fields use slots 10 to 19 once each.
     */
    public static final V.a_2 lambda3 = new V.a_2(ExtraComposableSlots.slot17, false, -735395388);

    public static final V.a_2 lambda4 = new V.a_2(ExtraComposableSlots.slot18, false, -653528345);

    public static final V.a_2 lambda5 = new V.a_2(ComposableSlots.slot25, false, 615580161);

    public static final V.a_2 lambda6 = new V.a_2(ComposableSlots.slot26, false, -1153891453);

    public static final V.a_2 lambda7 = new V.a_2(ExtraComposableSlots.slot19, false, -1267346488);

    public static final V.a_2 lambda8 = new V.a_2(ComposableSlots.slot27, false, 1173007916);

    public static final V.a_2 lambda9 = new V.a_2(ComposableSlots.slot28, false, 387010026);

    /**
     * The sequence jumps back here: lambda10 uses ComposableSlots.slot14, after lambda9 used
     * slot28.
     */
    public static final V.a_2 lambda10 = new V.a_2(ComposableSlots.slot14, false, 185921855);

    public static final V.a_2 lambda11 = new V.a_2(ComposableSlots.slot15, false, -1583549759);

    /**
     * Every field passes false as its second argument; only the slot and the integer differ.
     */
    public static final V.a_2 lambda12 = new V.a_2(ExtraComposableSlots.slot10, false, -1697004794);

    public static final V.a_2 lambda13 = new V.a_2(ComposableSlots.slot16, false, -28907298);

    public static final V.a_2 lambda14 = new V.a_2(ComposableSlots.slot17, false, -1798378912);

    public static final V.a_2 lambda15 = new V.a_2(ExtraComposableSlots.slot11, false, -1911833947);

    public static final V.a_2 lambda16 = new V.a_2(ExtraComposableSlots.slot12, false, 1498397542);

    public static final V.a_2 lambda17 = new V.a_2(ComposableSlots.slot18, false, 442396605);

    public static final V.a_2 lambda18 = new V.a_2(ComposableSlots.slot19, false, -397933431);

    public static final V.a_2 lambda19 = new V.a_2(ComposableSlots.slot20, false, 71003825);

    public static final V.a_2 lambda20 = new V.a_2(ComposableSlots.slot22, false, -711147160);

    public static final V.a_2 lambda21 = new V.a_2(ExtraComposableSlots.slot13, false, 1750168507);

    public static final V.a_2 lambda22 = new V.a_2(ExtraComposableSlots.slot14, false, 452699934);

    public static final V.a_2 lambda23 = new V.a_2(ExtraComposableSlots.slot15, false, -1462674283);

    public static final V.a_2 lambda24 = new V.a_2(ExtraComposableSlots.slot16, false, 683892182);

    public static final V.a_2 lambda25 = new V.a_2(ComposableSlots.slot23, false, 1687402276);

    public static final V.a_2 lambda26 = new V.a_2(ComposableSlots.slot24, false, -1119195350);
}

/*
 * Holds one static V.a_2 field, built once from ExtraComposableSlots.slot4.
 */
package app.jalvenor;

public abstract class AuxSettingKeys {

    public static final V.a_2 lambda1 = new V.a_2(ExtraComposableSlots.slot4, false, 1684159447);
}

/*
 * Holds five static V.a_2 fields, built once at class load; the first two take slots from
 * SettingsComposableSlots and the last three from ComposableSlots.
 */
package app.jalvenor;

public abstract class SettingsKeys {

    public static final V.a_2 lambda1 = new V.a_2(SettingsComposableSlots.slot0, false, -1840144497);

    public static final V.a_2 lambda2 = new V.a_2(SettingsComposableSlots.slot1, false, 341070431);

    public static final V.a_2 lambda3 = new V.a_2(ComposableSlots.slot0, false, -1888471220);

    public static final V.a_2 lambda4 = new V.a_2(ComposableSlots.slot1, false, 784135838);

    public static final V.a_2 lambda5 = new V.a_2(ComposableSlots.slot2, false, 786673045);
}

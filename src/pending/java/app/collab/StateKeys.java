/*
 * Creates forty-one shared holders once, when StateKeys is first initialized. Each one wraps a
 * content object from TimeOfDay or BandRect together with the flag false and an integer key.
 * Callers read the fields directly, so every use of one field sees the same holder object. Because
 * these content fields are read here, TimeOfDay and BandRect finish initializing before the
 * matching holder is built.
 */
package app.collab;

// Shared holders, each pairing a content block with its fixed key.
public abstract class StateKeys {

    /**
     * Every holder here passes false as its second argument, and the integer key differs in all
     * forty-one fields. The key does not depend on the field's position or number, so renaming or
     * reordering fields leaves each holder's arguments unchanged.
     */
    public static final V.a_2 stateKey1 = new V.a_2(TimeOfDay.stateKey1Content, false, 13013203);
    public static final V.a_2 stateKey2 = new V.a_2(TimeOfDay.stateKey2Content, false, 1467103747);
    public static final V.a_2 stateKey3 = new V.a_2(TimeOfDay.stateKey3Content, false, 1129884535);
    public static final V.a_2 stateKey4 = new V.a_2(TimeOfDay.stateKey4Content, false, -194266388);
    /**
     * This is the first holder whose content comes from BandRect. stateKey12 through 16, 19, 20,
     * 29, 30 and 34 use the same source, and all other fields read TimeOfDay.
     */
    public static final V.a_2 stateKey5 = new V.a_2(BandRect.stateKey5Content, false, -1989623483);
    public static final V.a_2 stateKey6 = new V.a_2(TimeOfDay.stateKey6Content, false, 919925408);
    public static final V.a_2 stateKey7 = new V.a_2(TimeOfDay.stateKey7Content, false, 2050130345);
    public static final V.a_2 stateKey8 = new V.a_2(TimeOfDay.stateKey8Content, false, -141862135);
    public static final V.a_2 stateKey9 = new V.a_2(TimeOfDay.stateKey9Content, false, -1455692021);
    public static final V.a_2 stateKey10 = new V.a_2(TimeOfDay.stateKey10Content, false, -1968389782);
    public static final V.a_2 stateKey11 = new V.a_2(TimeOfDay.stateKey11Content, false, 131348648);
    public static final V.a_2 stateKey12 = new V.a_2(BandRect.stateKey12Content, false, 331662915);
    public static final V.a_2 stateKey13 = new V.a_2(BandRect.stateKey13Content, false, 1095570125);
    public static final V.a_2 stateKey14 = new V.a_2(BandRect.stateKey14Content, false, -1379991414);
    public static final V.a_2 stateKey15 = new V.a_2(BandRect.stateKey15Content, false, 642204595);
    public static final V.a_2 stateKey16 = new V.a_2(BandRect.stateKey16Content, false, -595248443);
    public static final V.a_2 stateKey17 = new V.a_2(TimeOfDay.stateKey17Content, false, 1412177022);
    public static final V.a_2 stateKey18 = new V.a_2(TimeOfDay.stateKey18Content, false, -2110129422);
    public static final V.a_2 stateKey19 = new V.a_2(BandRect.stateKey19Content, false, 711851121);
    public static final V.a_2 stateKey20 = new V.a_2(BandRect.stateKey20Content, false, 1824611354);
    public static final V.a_2 stateKey21 = new V.a_2(TimeOfDay.stateKey21Content, false, -598753119);
    public static final V.a_2 stateKey22 = new V.a_2(TimeOfDay.stateKey22Content, false, 1712886781);
    public static final V.a_2 stateKey23 = new V.a_2(TimeOfDay.stateKey23Content, false, -1501417945);
    public static final V.a_2 stateKey24 = new V.a_2(TimeOfDay.stateKey24Content, false, 524631059);
    public static final V.a_2 stateKey25 = new V.a_2(TimeOfDay.stateKey25Content, false, -778186001);
    public static final V.a_2 stateKey26 = new V.a_2(TimeOfDay.stateKey26Content, false, 297148699);
    public static final V.a_2 stateKey27 = new V.a_2(TimeOfDay.stateKey27Content, false, 69608339);
    public static final V.a_2 stateKey28 = new V.a_2(TimeOfDay.stateKey28Content, false, -1699863275);
    public static final V.a_2 stateKey29 = new V.a_2(BandRect.stateKey29Content, false, -1813318310);
    public static final V.a_2 stateKey30 = new V.a_2(BandRect.stateKey30Content, false, 2030710532);
    public static final V.a_2 stateKey31 = new V.a_2(TimeOfDay.stateKey31Content, false, 592336927);
    public static final V.a_2 stateKey32 = new V.a_2(TimeOfDay.stateKey32Content, false, -1389857494);
    public static final V.a_2 stateKey33 = new V.a_2(TimeOfDay.stateKey33Content, false, -831393932);
    public static final V.a_2 stateKey34 = new V.a_2(BandRect.stateKey34Content, false, 2117308187);
    public static final V.a_2 stateKey35 = new V.a_2(TimeOfDay.stateKey35Content, false, -853731427);
    public static final V.a_2 stateKey36 = new V.a_2(TimeOfDay.stateKey36Content, false, -1144245071);
    public static final V.a_2 stateKey37 = new V.a_2(TimeOfDay.stateKey37Content, false, -1180382242);
    public static final V.a_2 stateKey38 = new V.a_2(TimeOfDay.stateKey38Content, false, 244488725);
    public static final V.a_2 stateKey39 = new V.a_2(TimeOfDay.stateKey39Content, false, -528165246);
    public static final V.a_2 stateKey40 = new V.a_2(TimeOfDay.stateKey40Content, false, -1335564562);
    /**
     * The field numbers run from 1 to 41 without gaps, and each stateKeyN reads the content field
     * with the same number, which makes the pairing easy to check when adding or moving an entry.
     */
    public static final V.a_2 stateKey41 = new V.a_2(TimeOfDay.stateKey41Content, false, 157938465);
}

/*
 * Builds two lookup tables once, when the class loads, turning LoadState and MemberRole ordinals
 * into case numbers that start at 1. A slot left at 0 means no case matches.
 */
package app.collab;

import com.ixtanor.core.shared.MemberRole;

// Switch tables from LoadState and MemberRole ordinals to case indices.
public abstract class LoadStateOrdinals {

    public static final int[] $SwitchMap$app$collab$LoadState;
    public static final int[] $SwitchMap$com$travelagent$core$shared$MemberRole;

    static {
        // Case numbers follow the switch order IDLE, LOADING, FAILED, READY rather than
        // declaration order, so READY (ordinal 2) maps to 4 and FAILED (ordinal 3) maps to 3.
        int[] states = new int[LoadState.values().length];
        try {
            states[LoadState.IDLE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            states[LoadState.LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            states[LoadState.FAILED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            states[LoadState.READY.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$collab$LoadState = states;
        // The table is sized by the current MemberRole count, and any role other than OWNER,
        // EDITOR and PARTICIPANT keeps 0.
        int[] roles = new int[MemberRole.values().length];
        try {
            roles[MemberRole.OWNER.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            roles[MemberRole.EDITOR.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            roles[MemberRole.PARTICIPANT.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$travelagent$core$shared$MemberRole = roles;
    }
}

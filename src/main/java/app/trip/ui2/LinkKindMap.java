/*
 * Maps each LinkKind ordinal to a switch case number: PUBLIC_SHARE to 1, INVITATION to 2 and
 * EMAIL_BIND to 3. Any other constant keeps 0.
 */
package app.trip.ui2;

import com.ixtanor.core.shared.LinkKind;

public abstract class LinkKindMap {
    public static final int[] $SwitchMap$com$travelagent$core$shared$LinkKind;

    static {
        int[] is = new int[LinkKind.values().length];
        // Each lookup is guarded separately, so a constant missing at runtime leaves its slot at 0
        // without stopping the other lookups.
        try {
            is[LinkKind.PUBLIC_SHARE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            is[LinkKind.INVITATION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            is[LinkKind.EMAIL_BIND.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$travelagent$core$shared$LinkKind = is;
    }
}

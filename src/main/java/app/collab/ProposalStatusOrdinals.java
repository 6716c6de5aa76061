/*
 * Maps each ProposalStatus ordinal to a small case number, ADOPTED to 1 and DISMISSED to 2. Every
 * other status stays at 0, so a switch can branch on fixed numbers.
 */
package app.collab;

import com.ixtanor.core.shared.ProposalStatus;

// Switch table from ProposalStatus ordinals to case indices.
public abstract class ProposalStatusOrdinals {

    public static final int[] $SwitchMap$com$travelagent$core$shared$ProposalStatus;

    static {
        int[] table = new int[ProposalStatus.values().length];
        try {
            table[ProposalStatus.ADOPTED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            table[ProposalStatus.DISMISSED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$travelagent$core$shared$ProposalStatus = table;
    }
}

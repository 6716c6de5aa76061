/*
 * Final-field holder that pairs an XpPosterStat with two string lists, with equals, hashCode and
 * toString built from all three fields.
 */
package app.poster;

import com.ixtanor.core.shared.XpPosterStat;

import java.util.List;

public final class StatRow {
    public final XpPosterStat stat;
    public final List<String> subs;
    public final List<String> values;

    /**
     * Note the argument order: values comes before subs.
     */
    public StatRow(XpPosterStat xpPosterStat, List<String> values, List<String> subs) {
        this.stat = xpPosterStat;
        this.values = values;
        this.subs = subs;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StatRow)) {
            return false;
        }
        StatRow statRow = (StatRow) obj;
        // Fields are compared with equals, so a null field on this object throws
        // NullPointerException here and in hashCode.
        if (this.stat.equals(statRow.stat) && this.values.equals(statRow.values) && this.subs.equals(statRow.subs)) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Folds the three hashes with multiplier 31. Hashes 1, 2 and 3 give (1*31+2)*31+3 = 1026.
        return (((this.stat.hashCode() * 31) + this.values.hashCode()) * 31) + this.subs.hashCode();
    }

    @Override
    public final String toString() {
        return "StatRow(stat=" + this.stat + ", values=" + this.values + ", sub=" + this.subs + ")";
    }
}

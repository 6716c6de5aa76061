/*
 * One poster statistic as four strings: a key, a label, a value and a sub line.
 */
package com.ixtanor.core.shared;

public final class XpPosterStat {
    public static final int $stable = 8;
    public String key;
    public String label;
    public String value;
    public String sub;
    
    public XpPosterStat() {
        super();
    }
}

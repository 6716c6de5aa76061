/*
 * Integer codes 1 to 4 that identify the map providers Amap, Baidu, Tencent and Google.
 */
package com.ixtanor.core.shared;

public final class MapProvider {
    public static final MapProvider INSTANCE = new MapProvider();
    public static final int AMAP = 1;
    public static final int BAIDU = 2;
    public static final int TENCENT = 3;
    public static final int GOOGLE = 4;
    public static final int $stable = 0;

    private MapProvider() {
    }
}

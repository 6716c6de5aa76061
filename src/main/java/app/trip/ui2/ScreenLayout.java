/*
 * Fits an 853 by 1844 box into a given width and height with one uniform scale, centres it, and
 * derives how much of the box height is usable, capped at 1836. sizePresets is a fixed list of
 * fourteen pairs whose second values rise from 1204 to 1836.
 */
package app.trip.ui2;

import java.util.List;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;

public final class ScreenLayout {
    public static final List<Pair<Float, Float>> sizePresets;
    public final float offsetX;
    public final float offsetY;
    public final float scale;
    public final float scaledHeight;
    public final float scaledWidth;
    public final float usableHeight;

    static {
        Pair[] identifiedBandArr = new Pair[14];
        identifiedBandArr[0] = new Pair(Float.valueOf(680.0f), Float.valueOf(1204.0f));
        identifiedBandArr[1] = new Pair(Float.valueOf(720.0f), Float.valueOf(1236.0f));
        identifiedBandArr[2] = new Pair(Float.valueOf(717.0f), Float.valueOf(1261.0f));
        identifiedBandArr[3] = new Pair(Float.valueOf(787.0f), Float.valueOf(1304.0f));
        identifiedBandArr[4] = new Pair(Float.valueOf(839.0f), Float.valueOf(1358.0f));
        identifiedBandArr[5] = new Pair(Float.valueOf(833.0f), Float.valueOf(1404.0f));
        identifiedBandArr[6] = new Pair(Float.valueOf(762.0f), Float.valueOf(1456.0f));
        identifiedBandArr[7] = new Pair(Float.valueOf(686.0f), Float.valueOf(1504.0f));
        identifiedBandArr[8] = new Pair(Float.valueOf(655.0f), Float.valueOf(1554.0f));
        identifiedBandArr[9] = new Pair(Float.valueOf(674.0f), Float.valueOf(1612.0f));
        identifiedBandArr[10] = new Pair(Float.valueOf(687.0f), Float.valueOf(1657.0f));
        identifiedBandArr[11] = new Pair(Float.valueOf(660.0f), Float.valueOf(1704.0f));
        identifiedBandArr[12] = new Pair(Float.valueOf(574.0f), Float.valueOf(1764.0f));
        identifiedBandArr[13] = new Pair(Float.valueOf(440.0f), Float.valueOf(1836.0f));
        sizePresets = CollectionsKt.listOf(identifiedBandArr);
    }

    public ScreenLayout(float f, float f2) {
        // Takes the smaller ratio so the box fits in both directions. For example, 1080 by 2400
        // gives min(1.2661, 1.3015) = 1.2661, scaledWidth 1080, scaledHeight about 2334.7, offsetX
        // 0 and offsetY about 32.6.
        float min = Math.min(f / 853, f2 / 1844);
        this.scale = min;
        this.scaledWidth = 853 * min;
        this.scaledHeight = 1844 * min;
        this.offsetX = (f - this.scaledWidth) / 2.0f;
        this.offsetY = (f2 - this.scaledHeight) / 2.0f;
        // A zero scale would divide by zero, so 1836 is used then. In the example, (2400 - 32.6) /
        // 1.2661 - 2 is about 1867.8, which the cap lowers to 1836.
        this.usableHeight = min > 0.0f ? Math.min(1836.0f, ((f2 - this.offsetY) / min) - 2.0f) : 1836.0f;
    }
}

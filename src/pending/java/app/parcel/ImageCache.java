package app.parcel;

import android.graphics.Bitmap;

import java.util.Map;
import java.util.Set;

/**
 * Bitmap cache keyed by RequestKey, with store, fetch, presence check, key listing and removal by
 * int.
 */
public interface ImageCache {
    void putBitmap(RequestKey requestKey, Bitmap bitmap, Map map);

    void removeEntry(int i);

    CacheEntry fetch(RequestKey requestKey);

    boolean contains2(RequestKey requestKey);

    Set keys();
}

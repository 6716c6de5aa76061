/*
 * Pairs an ImageCache with a WebMessage2 listener in two final fields.
 */
package app.parcel;

import webview.compat.WebMessage2;

public final class CacheHolder {
    public final ImageCache cache;
    public final WebMessage2 listener;

    public CacheHolder(ImageCache imageCache, WebMessage2 webMessage2) {
        this.cache = imageCache;
        this.listener = webMessage2;
    }
}

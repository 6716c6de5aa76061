package app.elnotra

import app.imagekey.CacheKeyer
import request.Options

/** Uses the request's path as its cache key. */
internal class ThumbnailKeyer : CacheKeyer {
    /**
     * Matches the path ThumbnailFetcher uses for disk-cache entries; other data throws
     * ClassCastException.
     */
    override fun key(data: Any, options: Options): String {
        val key = data as ElnoTraRequest
        return key.buildPath()
    }
}

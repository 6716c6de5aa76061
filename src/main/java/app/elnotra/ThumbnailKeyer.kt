package app.elnotra

import coil.key.Keyer
import coil.request.Options

/** Uses the request's path as its cache key. */
internal class ThumbnailKeyer : Keyer<ElnoTraRequest> {
    /**
     * Matches the path ThumbnailFetcher uses for disk-cache entries; other data throws
     * ClassCastException.
     */
    override fun key(data: ElnoTraRequest, options: Options): String {
        val key = data as ElnoTraRequest
        return key.buildPath()
    }
}

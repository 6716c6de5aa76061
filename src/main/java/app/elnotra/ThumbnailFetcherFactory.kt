package app.elnotra

import coil.ImageLoader
import coil.fetch.Fetcher
import coil.request.Options

class ThumbnailFetcherFactory : Fetcher.Factory<ElnoTraRequest> {
    /**
     * Unchecked cast: data that is not a ElnoTraRequest throws ClassCastException.
     */
    override fun create(data: ElnoTraRequest, options: Options, imageLoader: ImageLoader): Fetcher? =
        ThumbnailFetcher(data as ElnoTraRequest, options, imageLoader)
}

package app.elnotra

import fetch.Fetcher
import fetch.FetcherFactory
import imageloader.ImageLoader
import request.Options

class ThumbnailFetcherFactory : FetcherFactory {
    /**
     * Unchecked cast: data that is not a ElnoTraRequest throws ClassCastException.
     */
    override fun create(data: Any, options: Options, imageLoader: ImageLoader): Fetcher? =
        ThumbnailFetcher(data as ElnoTraRequest, options, imageLoader)
}

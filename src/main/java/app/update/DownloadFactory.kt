package app.update

import android.app.DownloadManager
import android.net.Uri
import java.io.File
import java.io.FileOutputStream

/** Creates a file output stream, a download request from a URL, or a query for a download id. */
internal enum class DownloadFactory : (Any) -> Any {
    /**
     * Each entry casts its argument: OPEN_FILE needs a File, CREATE_REQUEST a String, CREATE_QUERY
     * a Number; other types throw.
     */
    OPEN_FILE {
        override fun invoke(value: Any): Any = FileOutputStream(value as File)
    },
    CREATE_REQUEST {
        override fun invoke(value: Any): Any = DownloadManager.Request(Uri.parse(value as String))
    },
    CREATE_QUERY {
        override fun invoke(value: Any): Any = DownloadManager.Query().setFilterById((value as Number).toLong())
    },
}

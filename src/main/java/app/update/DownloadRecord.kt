/*
 * Pairs a download id with its version, file name and completion-prompt flag; toString prints all
 * four fields.
 */
package app.update

data class DownloadRecord(val id: Long, val version: WebsiteVersion, val filename: String, val completionShown: Boolean) {
    override fun toString(): String =
        "Record(id=$id, version=$version, filename=$filename, completionShown=$completionShown)"
}

/*
 * Holds a work id plus optional article id, visit and revision.
 */
package app.jalvenor

data class OriginalArticleOwner(
    val visit: Long?,
    val workId: String,
    val articleId: String?,
    val revision: Long?
)

/*
 * Mutable reference to an article's origin: kind 1 reads as "official", any other kind as
 * "personal". Equality and hash use both kind and id.
 */
package com.ixtanor.core.shared

class XpArticleSource {
    @JvmField var kind: Int = 1
    @JvmField var id: String = ""

    val kindName: String
        get() = if (kind == 1) "official" else "personal"

    override fun equals(other: Any?): Boolean = other is XpArticleSource &&
        other.kind == kind && other.id == id

    override fun hashCode(): Int = kind * 31 + id.hashCode()

    /**
     * Returns an independent instance, so changing the copy's fields leaves this one untouched.
     */
    fun copy(): XpArticleSource =
        XpArticleSource().also {
            it.kind = kind
            it.id = id
        }
}

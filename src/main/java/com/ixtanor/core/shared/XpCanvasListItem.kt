/*
 * Mutable list-row model for a trip or other content item. Raw integer codes for content kind and
 * member role are stored and converted to enums on every read of kind and role.
 */
package com.ixtanor.core.shared

class XpCanvasListItem {
    @JvmField var id: String? = null
    @JvmField var title: String? = null
    @JvmField var localizedTitle: String? = null
    @JvmField var coverUrl: String? = null
    @JvmField var destinationName: String? = null
    @JvmField var localizedDestinationName: String? = null
    @JvmField var originName: String? = null
    @JvmField var localizedOriginName: String? = null
    @JvmField var dateStart: String? = null
    @JvmField var dateEnd: String? = null
    @JvmField var updatedAt: String? = null
    @JvmField var dayCount: Int = 0
    @JvmField var pendingProposalCount: Int = 0
    @JvmField var pendingJoinCount: Int = 0
    @JvmField var hasCachedDetail: Boolean = false
    @JvmField var contentKind: Int = ContentKind.TRIP.code
    @JvmField var memberRole: Int = MemberRole.NONE.code
    @JvmField var starred: Boolean = false
    @JvmField var starredAtMs: Long = 0L
    @JvmField var listCityThumbnail: XpCityThumbnail? = null
    @JvmField var cities: List<String> = emptyList()

    val kind: ContentKind get() = ContentKind.from(contentKind)
    val role: MemberRole get() = MemberRole.from(memberRole)

    /**
     * For locale "en", a non-blank localizedTitle wins, otherwise title; a localizedTitle of "  "
     * falls back to title. Every other locale gets title, even when it is null.
     */
    internal fun titleForDisplay(locale: String): String? =
        if (locale == "en") localizedTitle?.takeUnless { it.isBlank() } ?: title else title
}

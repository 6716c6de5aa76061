package app.jalvenor

/**
 * Only kind and dayIndex are required. By default there is no occurrence and no road-passage
 * notice.
 */
internal data class MapTarget(
    val kind: DayPolicy,
    val dayIndex: Int,
    val occurrence: String? = null,
    val showsRoadPassageNotice: Boolean = false
)

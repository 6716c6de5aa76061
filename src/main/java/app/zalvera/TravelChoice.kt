package app.zalvera

import com.ixtanor.core.shared.CoreErrorCategory

/**
 * Defaults describe an empty first request: page 0 of size 20, nothing loaded, no error.
 */
internal data class TravelChoice(
    val items: List<*> = emptyList<Any>(),
    val selectedId: String? = null,
    val loading: Boolean = false,
    val creating: Boolean = false,
    val fromCache: Boolean = false,
    val page: Int = 0,
    val pageSize: Int = 20,
    val totalElements: Long = 0,
    val error: CoreErrorCategory? = null,
    /** A restricted sheet's rows stay disabled unless overrideAllowed; nothing restricts one yet. */
    val restricted: Boolean = false,
    val overrideAllowed: Boolean = false,
)

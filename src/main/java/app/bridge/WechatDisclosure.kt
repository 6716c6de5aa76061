package app.bridge

/**
 * Disclosure version, document, generation and optional user id.
 */
data class WechatDisclosure(
    val version: String,
    val document: String,
    val generation: Long,
    val userId: String?
);

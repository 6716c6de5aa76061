package app.bridge

/**
 * Authorization code and state; toString hides both values.
 */
class WechatPlatformCredential(val code: String, val state: String) {
    override fun toString() = "WechatPlatformCredential(<redacted>)";

};

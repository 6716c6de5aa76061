package app.account

/** The legal documents the app shows (route legal/{doc}); [tag] names one in links and routes. */
enum class LegalDocument(private val key: String) {
    TERMS("terms"),
    PRIVACY("privacy"),
    /** The third-party SDK list, shown before the WeChat SDK is first used. */
    SDK_LIST("third-party-sdks"),
    ;

    fun tag(): String = key
}

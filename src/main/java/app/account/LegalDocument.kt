package app.account

/** The legal documents the app shows (route legal/{doc}); [tag] names one in links and routes. */
enum class LegalDocument(private val key: String) {
    TERMS("terms"),
    PRIVACY("privacy"),
    ;

    fun tag(): String = key
}

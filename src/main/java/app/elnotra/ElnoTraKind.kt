package app.elnotra

/** Which city photo a request reads: the list thumbnail (core op 57) or the large image (op 76). */
enum class ElnoTraKind {
    THUMB,
    LARGE,
}

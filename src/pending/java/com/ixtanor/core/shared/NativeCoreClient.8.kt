package com.ixtanor.core.shared

// Implements the core client API by submitting requests to the native core and unwrapping
// the results.
class NativeCoreClient : CoreClientApi {

    /**
     * The ints go in a fixed order: the constant 1 first, then the purpose code.
     */
    override suspend fun requestWechatChallenge(purpose: XpAuthPurpose): XpNativeChallenge =
        unwrap(submit(OP_REQUEST_WECHAT_CHALLENGE, NativeCore.SubmitArgs(ints = intArrayOf(1, purpose.code)))).nativeChallenge ?: unexpected()

    override suspend fun reminderSubscribe() {
        submitVoid(OP_REMINDER_SUBSCRIBE)
    }

    override suspend fun reminderList(userId: String): XpReminders =
        unwrap(submit(OP_REMINDER_LIST, NativeCore.SubmitArgs(strings = arrayOf(userId)))).reminders ?: unexpected()

    override suspend fun reminderCancel(id: Long) {
        submitVoid(OP_REMINDER_CANCEL, NativeCore.SubmitArgs(longs = longArrayOf(id)))
    }

    /**
     * A null token is still passed in the strings array, keeping name at index 0.
     */
    override suspend fun profileUpdate(name: String, photo: ByteArray, token: String?): XpProfile =
        unwrap(submit(OP_PROFILE_UPDATE, NativeCore.SubmitArgs(strings = arrayOf(name, token), bytes = arrayOf(photo)))).profile ?: unexpected()

    override suspend fun profileUpdateAvatarReference(userId: String, avatarRef: String): XpProfile =
        unwrap(submit(OP_PROFILE_UPDATE_AVATAR_REFERENCE, NativeCore.SubmitArgs(strings = arrayOf(userId, avatarRef)))).profile ?: unexpected()

    override suspend fun publicShareFetch(shareId: String, passphrase: String?): XpCanvas =
        canvasOrThrow(unwrap(submit(OP_PUBLIC_SHARE_FETCH, NativeCore.SubmitArgs(strings = arrayOf(shareId, passphrase)))))

    /**
     * Any CoreException is swallowed, so a failed read and an absent cache entry both come back as
     * null.
     */
    override suspend fun readCanvasCache(canvasId: String): XpCanvas? = try {
        unwrap(submit(OP_READ_CANVAS_CACHE, NativeCore.SubmitArgs(strings = arrayOf(canvasId)))).canvas
    } catch (e: CoreException) {
        null
    }

    /**
     * Large and thumbnail reads both return elnoTraBytes and differ only in operation code.
     */
    override suspend fun readElnoTraLarge(poiId: String, photoId: String): ByteArray =
        unwrap(submit(OP_READ_CITY_PHOTO_LARGE, NativeCore.SubmitArgs(strings = arrayOf(poiId, photoId)))).elnoTraBytes ?: unexpected()

    override suspend fun readElnoTraThumbnail(poiId: String, photoId: String): ByteArray =
        unwrap(submit(OP_READ_CITY_PHOTO_THUMBNAIL, NativeCore.SubmitArgs(strings = arrayOf(poiId, photoId)))).elnoTraBytes ?: unexpected()

    /**
     * Each argument goes in the array of its type, and the strings must stay in the order source
     * id, then relative path.
     */
    override suspend fun readJalvenorArticleAsset(source: XpArticleSource, paragraph: Long, relativePath: String): XpArticleAssetBytes =
        unwrap(
            submit(
                OP_READ_JALVENOR_ARTICLE_ASSET,
                NativeCore.SubmitArgs(ints = intArrayOf(source.kind), longs = longArrayOf(paragraph), strings = arrayOf(source.id, relativePath)),
            ),
        ).articleAsset ?: unexpected()

    /**
     * These codes must match the ones the native core expects, and each must stay distinct.
     */
    private companion object {
        // Operation codes passed to the native core.
        const val OP_REQUEST_WECHAT_CHALLENGE = 61
        const val OP_REMINDER_LIST = 51
        const val OP_REMINDER_SUBSCRIBE = 53
        const val OP_REMINDER_CANCEL = 52
        const val OP_READ_CITY_PHOTO_THUMBNAIL = 57
        const val OP_READ_CANVAS_CACHE = 10
        const val OP_READ_JALVENOR_ARTICLE_ASSET = 71
        const val OP_READ_CITY_PHOTO_LARGE = 76
        const val OP_PUBLIC_SHARE_FETCH = 25
        const val OP_PROFILE_UPDATE = 47
        const val OP_PROFILE_UPDATE_AVATAR_REFERENCE = 58
    }
}

/*
 * Maps avatar references to twenty bundled drawables: a reference matches a preset either as an
 * exact relative path or as an absolute http(s) URL on the API origin with that path. presetIndex
 * does the matching, and resourceId, presetId and imageModel all build on its index.
 */
package com.ixtanor.core.shared

import java.net.URI

/** Built-in portrait assets addressed by wire references `/api/avatars/presets/avatar-01`.. `avatar-20`. */
object AvatarPresets {
    /** Ordered public references. */
    val references: List<String> = (1..20).map { "/api/avatars/presets/avatar-${it.toString().padStart(2, '0')}" }

    /**
     * Must keep the same order and count as references, since one index selects from both lists.
     */
    private val resources = listOf(
        R.drawable.avatar_preset_01, R.drawable.avatar_preset_02, R.drawable.avatar_preset_03, R.drawable.avatar_preset_04,
        R.drawable.avatar_preset_05, R.drawable.avatar_preset_06, R.drawable.avatar_preset_07, R.drawable.avatar_preset_08,
        R.drawable.avatar_preset_09, R.drawable.avatar_preset_10, R.drawable.avatar_preset_11, R.drawable.avatar_preset_12,
        R.drawable.avatar_preset_13, R.drawable.avatar_preset_14, R.drawable.avatar_preset_15, R.drawable.avatar_preset_16,
        R.drawable.avatar_preset_17, R.drawable.avatar_preset_18, R.drawable.avatar_preset_19, R.drawable.avatar_preset_20
    )

    fun resourceId(reference: String?, apiOrigin: String = "https://www.app.example"): Int? {
        val normalized = presetIndex(reference, apiOrigin)?.let { resources[it] }
        return normalized
    }

    /**
     * Image model: local resource id for known presets, `/api/avatars/` paths resolved against [apiOrigin],
     * otherwise the reference itself.
     */
    fun imageModel(reference: String?, apiOrigin: String = "https://www.app.example"): Any? {
        resourceId(reference, apiOrigin)?.let { return it }
        return if (reference?.startsWith("/api/avatars/") == true) {
            runCatching {
                // An origin that is not http or https with a host throws inside runCatching, so
                // the reference is returned unchanged.
                val origin = URI(apiOrigin).takeIf { it.scheme?.lowercase() in listOf("http", "https") && it.host != null }
                    ?: throw IllegalArgumentException("Failed requirement.")
                URI(origin.scheme, null, origin.host, origin.port, null, null, null).resolve(reference).toString()
            }.getOrNull() ?: reference
        } else {
            reference
        }
    }

    /**
     * For index 6 this gives avatar-07.
     */
    fun presetId(reference: String?, apiOrigin: String = "https://www.app.example"): String? = presetIndex(reference, apiOrigin)?.let { references[it].substringAfterLast('/') }

    private fun presetIndex(reference: String?, apiOrigin: String): Int? {
        reference ?: return null
        val path = if (reference in references) {
            reference
        } else {
            val uri = runCatching { URI(reference) }.getOrNull() ?: return null
            val origin = runCatching { URI(apiOrigin) }.getOrNull() ?: return null
            // An absolute URL counts only if scheme, host and effective port match the origin and
            // it has no user info, query or fragment.
            if (uri.scheme?.lowercase() in listOf("http", "https") &&
                uri.scheme.equals(origin.scheme, ignoreCase = true) && uri.host != null &&
                uri.host.equals(origin.host, ignoreCase = true) && port(uri) == port(origin) &&
                uri.rawUserInfo == null && uri.rawQuery == null && uri.rawFragment == null
            ) {
                uri.rawPath ?: return null
            } else return null
        }
        return references.indexOf(path).takeIf { it >= 0 }
    }

    private fun port(uri: URI): Int =
        if (uri.port != -1) uri.port else if (uri.scheme.equals("https", ignoreCase = true)) 443 else 80
}

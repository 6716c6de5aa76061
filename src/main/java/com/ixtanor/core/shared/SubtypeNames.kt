package com.ixtanor.core.shared

import android.content.Context

/**
 * Translates a POI `subtype` code to its localized UI name via plain string resources
 * (`subtype_<code>`), with a null fallback: an unknown/empty/dotted code yields null.
 * A dotted value (`a.b`) is treated as unknown.
 */
object SubtypeNames {

    // subtype taxonomy ids
    val known: Set<String> = setOf(
        // FOOD & DRINK
        "restaurant", "street_food", "cafe", "dessert_shop",
        "bar", "nightclub", "live_music_venue", "night_activity",
        // STAY
        "hotel", "homestay", "hostel", "resort", "campsite",
        // CULTURE & SIGHTSEEING
        "historical_site", "museum", "landmark", "exhibition",
        "theater", "cinema", "performance", "concert", "festival",
        "cultural_experience", "tour",
        // NATURE & OUTDOOR
        "natural_landscape", "park", "scenic_viewpoint",
        // SHOPPING
        "shopping_mall", "shopping_street", "market", "duty_free", "specialty_store",
        // ENTERTAINMENT
        "theme_attraction", "entertainment_activity",
        // TRANSPORT
        "airport", "train_station", "metro_station", "port",
        "outdoor_activity",
        // INFRA
        "hospital",
        "pharmacy", "bank", "convenience_store", "laundry", "luggage_storage",
        "tourist_info", "car_rental",
        // SPECIAL EVENT
        "popup_market",
        // AREA COMMUNITY
        "neighborhood", "local_favorite",
        // CITY hub
        "city",
    )

    /** True when [code] is a non-empty, dot-free, known subtype id. A `.` fails closed. */
    fun isKnown(code: String?): Boolean =
        !code.isNullOrEmpty() && !code.contains('.') && code in known

    /**
     * Localized display name for [code], or null when [code] is unknown/empty/dotted
     * or its string cannot be resolved. Resolves the `subtype_<code>` string resource
     * for the given [context]; a missing resource, a failed lookup or an empty value
     * all return null.
     */
    fun name(context: Context, code: String?): String? {
        // Only ids from the fixed known set reach the resource lookup. Null, empty or dotted codes
        // stop here.
        if (!isKnown(code)) return null
        // For example, "cafe" resolves R.string.subtype_cafe. A known id without a matching string
        // resource gives 0.
        val resId = context.resources.getIdentifier("subtype_$code", "string", context.packageName)
        if (resId == 0) return null
        // getString may throw, so the result is wrapped. An empty translation is treated as
        // missing and returns null.
        return runCatching { context.getString(resId) }.getOrNull()?.takeIf { it.isNotEmpty() }
    }
}

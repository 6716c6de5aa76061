/*
 * Reads localized display text for a canvas from a JSON object and looks up titles, names and
 * descriptions by id. Parsing happens only when the locale is exactly "en"; any other locale, null
 * JSON, or unparseable or non-object JSON makes every getter return null.
 */
package com.ixtanor.core.shared

import com.google.gson.JsonObject
import com.google.gson.JsonParser

class CanvasDisplayText private constructor(private val fields: JsonObject?) {
    val title: String? get() = fields?.let { text(it, "title") }
    // The canvas's localized summary, shown above its days.
    val body: String? get() = fields?.let { text(it, "body") }

    fun dayCity(id: String?): String? = entry("days", id)?.let { text(it, "city") }

    fun itemName(id: String?): String? = entry("items", id)?.let { text(it, "name") }

    fun itemDescription(id: String?): String? =
        entry("items", id)?.let { text(it, "description") }

    fun roadStopName(id: String?): String? = keyedText("occurrenceNames", id)

    fun roadIntroduction(id: String?): String? = keyedText("dayIntroductions", id)

    /**
     * Reads fields[key][id] as an object, e.g. items.x for itemName("x"); a missing or wrong-typed
     * level gives null.
     */
    private fun entry(key: String, id: String?): JsonObject? =
        id?.let { (fields?.get(key) as? JsonObject)?.get(it) as? JsonObject }

    /**
     * Here the value at fields[key][id] is itself the text.
     */
    private fun keyedText(key: String, id: String?): String? = id?.let {
        (fields?.get(key) as? JsonObject)?.let { section -> text(section, id) }
    }

    /**
     * Only non-blank string primitives count; numbers, objects and blank strings give null.
     */
    private fun text(object_: JsonObject, key: String): String? =
        object_[key]
            ?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isString }
            ?.asString
            ?.takeIf { it.isNotBlank() }

    companion object {
        fun read(json: String?, locale: String): CanvasDisplayText {
            val fields = if (locale == "en" && json != null) {
                runCatching { JsonParser.parseString(json) as? JsonObject }.getOrNull()
            } else {
                null
            }
            return CanvasDisplayText(fields)
        }
    }
}

package stubs

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.BaseColumns

/**
 * Stands in for the device's calendar provider (CalendarContract, authority "com.android.calendar"),
 * which Robolectric does not have: its "calendars" and "events" tables hold the rows inserted, and a
 * query, update or delete takes the rows its selection picks (terms "column = ?" / "column >= ?"
 * joined by AND, the values from the selection's arguments, as the app's calendar code writes them).
 * A calendar of the device is a row the test inserts into "calendars", as an account's sync would.
 * Register it with Robolectric.setupContentProvider(StandInCalendar::class.java, "com.android.calendar").
 */
class StandInCalendar : ContentProvider() {
    private val tables = mapOf("calendars" to LinkedHashMap<Long, ContentValues>(), "events" to LinkedHashMap<Long, ContentValues>())

    override fun onCreate() = true

    private fun table(uri: Uri) = requireNotNull(tables[uri.pathSegments.firstOrNull()]) { "no such table: $uri" }

    /** The rows of [uri]'s table (one row when the uri ends in its id) that [selection] picks. */
    private fun picked(uri: Uri, selection: String?, args: Array<out String>?): Map<Long, ContentValues> {
        val id = uri.pathSegments.getOrNull(1)?.toLong()
        val terms = selection?.split(Regex("\\s+AND\\s+", RegexOption.IGNORE_CASE)).orEmpty().mapIndexed { i, term ->
            val (column, op) = Regex("^\\s*(\\w+)\\s*(>=|=)\\s*\\?\\s*$").find(term)!!.destructured
            Triple(column, op, args!![i])
        }
        return table(uri).filter { (rowId, row) ->
            (id == null || rowId == id) && terms.all { (column, op, value) ->
                val held = if (column == BaseColumns._ID) rowId.toString() else row.getAsString(column)
                when (op) {
                    "=" -> held == value
                    else -> held != null && held.toLong() >= value.toLong()
                }
            }
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val rows = table(uri)
        val id = (rows.keys.maxOrNull() ?: 0L) + 1L
        rows[id] = ContentValues(values ?: ContentValues())
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        val rows = picked(uri, selection, selectionArgs)
        rows.values.forEach { row -> values?.let(row::putAll) }
        return rows.size
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        val rows = picked(uri, selection, selectionArgs)
        rows.keys.forEach { table(uri).remove(it) }
        return rows.size
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        val rows = picked(uri, selection, selectionArgs)
        val columns = projection ?: (listOf(BaseColumns._ID) + rows.values.flatMap { it.keySet() }.distinct()).toTypedArray()
        val cursor = MatrixCursor(columns)
        rows.forEach { (id, row) -> cursor.addRow(columns.map { if (it == BaseColumns._ID) id else row.get(it) }) }
        return cursor
    }

    override fun getType(uri: Uri): String? = null
}

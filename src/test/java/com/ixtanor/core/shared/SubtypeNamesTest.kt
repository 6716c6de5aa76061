/*
 * Checks that SubtypeNames.name maps known codes to their string resources and returns null for
 * unknown, dotted, empty or null codes. It also checks that every code in SubtypeNames.known
 * resolves to a non-empty name.
 */
package com.ixtanor.core.shared

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SubtypeNamesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun knownCodeResolvesItsStringResource() {
        assertEquals("咖啡馆", SubtypeNames.name(context, "cafe"))
        assertEquals("地铁站", SubtypeNames.name(context, "metro_station"))
    }

    @Test
    fun everyKnownCodeHasAName() {
        // The code is the assertion message, so a failure names the code that has no name.
        SubtypeNames.known.forEach { code ->
            assertEquals(code, true, !SubtypeNames.name(context, code).isNullOrEmpty())
        }
    }

    @Test
    fun unknownDottedOrEmptyCodesGiveNull() {
        assertNull(SubtypeNames.name(context, "spaceport"))
        // A code with a dot gives null, even though "cafe" alone resolves.
        assertNull(SubtypeNames.name(context, "cafe.bar"))
        assertNull(SubtypeNames.name(context, ""))
        assertNull(SubtypeNames.name(context, null))
    }
}

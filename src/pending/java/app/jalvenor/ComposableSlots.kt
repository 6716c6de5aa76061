/*
 * Builds Compose content for buttons and lazy-list items, choosing the content by the integer
 * index given at construction. The companion holds one shared instance for each index from 0 to
 * 28, and every one is built with arity 3. Callers pass such an instance where a content lambda is
 * expected. The receiver scope arrives as the first argument, and each branch casts it to
 * ButtonScope or LazyItemScope before emitting text, icons or spacers. The second and third
 * arguments are not read. Any index outside 0 to 28 takes the else branch, which runs the first
 * argument as a composable function.
 */
package app.jalvenor

import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.unit.dp
import app.ui.support.ButtonScope
import app.ui.support.Spacer
import app.trip.ui.LocalAppTheme
import app.trip.ui.LocalTypography
import app.trip.ui.Text
import app.trip.ui.Icon
import app.ui.resources.getStringRes
import app.jalvenor.ui.JalvenorUi
import app.ui.zalvera.JalvenorComposables
import app.ledger.ui2.placeIcon
import app.ui.support.Modifier
import kotlin.jvm.internal.Lambda

/** Composable content lambdas for buttons, list items and the text field decoration, picked by [index]. */
class ComposableSlots(arity: Int, @JvmField val index: Int) : Lambda<Unit>(arity), Function3<Any?, Any?, Any?, Unit> {
    /**
     * Returns Unit, so the rendered UI is the only result. Each branch casts p1 without checking
     * it first, so a slot works only where the caller supplies the matching receiver. For example,
     * slot1 throws ClassCastException unless p1 is a LazyItemScope.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        // Branches are fixed by index, so the number behind each companion field decides what gets
        // drawn. Moving or renumbering a branch changes the content of every place that uses that
        // field.
        when (index) {
            0 -> (p1 as ButtonScope).run {
                Text(getStringRes(R.string.rb_new_trip))
            }

            // Items 1 and 2 pad 16.dp on every side and take headerTextColor from LocalAppTheme at
            // the point of composition.
            1 -> (p1 as LazyItemScope).run {
                Text(
                    getStringRes(R.string.rb_rates_header),
                    Modifier.padding(16.dp), LocalAppTheme.current.headerTextColor
                )
            }

            2 -> (p1 as LazyItemScope).run {
                Text(
                    getStringRes(R.string.rb_regions_header),
                    Modifier.padding(16.dp), LocalAppTheme.current.headerTextColor
                )
            }

            3 -> (p1 as ButtonScope).run {
                Text(getStringRes(R.string.end))
            }

            4 -> (p1 as ButtonScope).run {
                Text(getStringRes(R.string.done))
            }

            5 -> (p1 as ButtonScope).run {
                Text(getStringRes(R.string.rb_units_header))
            }

            6 -> (p1 as ButtonScope).run {
                Text(getStringRes(R.string.rb_country))
            }

            // Items 7 and 10 pad only top and bottom and pass no explicit color, unlike the header
            // items 1 and 2.
            7 -> (p1 as LazyItemScope).run {
                Text(
                    getStringRes(R.string.fuel_rates),
                    Modifier.padding(vertical = 16.dp)
                )
            }

            // Slot 8 renders the same string as slot 6, so the two are interchangeable today, but
            // editing one branch leaves the other unchanged.
            8 -> (p1 as ButtonScope).run {
                Text(getStringRes(R.string.rb_country))
            }

            9 -> (p1 as ButtonScope).run {
                Text(getStringRes(R.string.rb_edit))
            }

            10 -> (p1 as LazyItemScope).run {
                Text(
                    getStringRes(R.string.rb_fuel_rates_info),
                    Modifier.padding(vertical = 16.dp)
                )
            }

            11 -> (p1 as ButtonScope).run {
                Text(getStringRes(R.string.rb_areas))
            }

            12 -> (p1 as ButtonScope).run {
                Text(getStringRes(R.string.rb_dates))
            }

            // Lays out an 18.dp icon, then a 4.dp gap, then the label. Slots 19 and 21 follow the
            // same order with 8.dp and 6.dp gaps.
            13 -> (p1 as ButtonScope).run {
                Icon(JalvenorUi.addCircleIcon(), null, Modifier.size(18.dp))
                Spacer(Modifier.width(4.dp))
                Text(getStringRes(R.string.rb_region))
            }

            14 -> (p1 as ButtonScope).run {
                // Slots 14 and 16 set the label color from the theme's buttonTextColor, while most
                // button slots pass no color.
                Text(getStringRes(R.string.rb_done), color = LocalAppTheme.current.buttonTextColor)
            }

            // Slots 15, 17, 24, 26 and 28 all show the same rb_legs string, and slot 18 repeats
            // slot 21's text without the icon.
            15 -> (p1 as ButtonScope).run {
                Text(getStringRes(R.string.rb_legs))
            }

            16 -> (p1 as ButtonScope).run {
                Text(getStringRes(R.string.rb_more), color = LocalAppTheme.current.buttonTextColor)
            }

            17 -> (p1 as ButtonScope).run {
                Text(getStringRes(R.string.rb_legs))
            }

            18 -> (p1 as ButtonScope).run {
                Text(getStringRes(R.string.after))
            }

            19 -> (p1 as ButtonScope).run {
                Icon(placeIcon(), null, Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
                Text(getStringRes(R.string.rb_assign))
            }

            20 -> (p1 as ButtonScope).run {
                // Slots 20 and 22 set a typography style from LocalTypography instead of a color.
                Text(getStringRes(R.string.rb_page_histogram), style = LocalTypography.current.buttonTextStyle)
            }

            21 -> (p1 as ButtonScope).run {
                Icon(placeIcon(), null, Modifier.size(18.dp))
                Spacer(Modifier.width(6.dp))
                Text(getStringRes(R.string.after))
            }

            22 -> (p1 as ButtonScope).run {
                Text(getStringRes(R.string.rb_segments), style = LocalTypography.current.buttonTextStyle)
            }

            // Slot 23 draws only a 16.dp icon with no label.
            23 -> (p1 as ButtonScope).run {
                Icon(JalvenorComposables.editIcon(), null, Modifier.size(16.dp))
            }

            24 -> (p1 as ButtonScope).run {
                Text(getStringRes(R.string.rb_legs))
            }

            25 -> (p1 as ButtonScope).run {
                Text(getStringRes(R.string.rb_area))
            }

            26 -> (p1 as ButtonScope).run {
                Text(getStringRes(R.string.rb_legs))
            }

            27 -> (p1 as ButtonScope).run {
                Text(getStringRes(R.string.rb_points))
            }

            28 -> (p1 as ButtonScope).run {
                Text(getStringRes(R.string.rb_legs))
            }

            // Text field decoration: just shows the inner text field.
            else -> (p1 as @Composable () -> Unit).invoke()
        }
    }

    /**
     * Each instance is created once with the companion and shared by every caller. A new branch
     * needs a field here built with the same index, or that branch is never reached through these
     * fields.
     */
    companion object {
        /**
         * Arity 3 matches the Function3 interface that invoke implements.
         */
        @JvmField val slot0: ComposableSlots = ComposableSlots(3, 0)
        @JvmField val slot1: ComposableSlots = ComposableSlots(3, 1)
        @JvmField val slot2: ComposableSlots = ComposableSlots(3, 2)
        @JvmField val slot3: ComposableSlots = ComposableSlots(3, 3)
        @JvmField val slot4: ComposableSlots = ComposableSlots(3, 4)
        @JvmField val slot5: ComposableSlots = ComposableSlots(3, 5)
        @JvmField val slot6: ComposableSlots = ComposableSlots(3, 6)
        @JvmField val slot7: ComposableSlots = ComposableSlots(3, 7)
        @JvmField val slot8: ComposableSlots = ComposableSlots(3, 8)
        @JvmField val slot9: ComposableSlots = ComposableSlots(3, 9)
        @JvmField val slot10: ComposableSlots = ComposableSlots(3, 10)
        @JvmField val slot11: ComposableSlots = ComposableSlots(3, 11)
        @JvmField val slot12: ComposableSlots = ComposableSlots(3, 12)
        @JvmField val slot13: ComposableSlots = ComposableSlots(3, 13)
        @JvmField val slot14: ComposableSlots = ComposableSlots(3, 14)
        @JvmField val slot15: ComposableSlots = ComposableSlots(3, 15)
        @JvmField val slot16: ComposableSlots = ComposableSlots(3, 16)
        @JvmField val slot17: ComposableSlots = ComposableSlots(3, 17)
        @JvmField val slot18: ComposableSlots = ComposableSlots(3, 18)
        @JvmField val slot19: ComposableSlots = ComposableSlots(3, 19)
        @JvmField val slot20: ComposableSlots = ComposableSlots(3, 20)
        @JvmField val slot21: ComposableSlots = ComposableSlots(3, 21)
        @JvmField val slot22: ComposableSlots = ComposableSlots(3, 22)
        @JvmField val slot23: ComposableSlots = ComposableSlots(3, 23)
        @JvmField val slot24: ComposableSlots = ComposableSlots(3, 24)
        @JvmField val slot25: ComposableSlots = ComposableSlots(3, 25)
        @JvmField val slot26: ComposableSlots = ComposableSlots(3, 26)
        @JvmField val slot27: ComposableSlots = ComposableSlots(3, 27)
        @JvmField val slot28: ComposableSlots = ComposableSlots(3, 28)
    }
}

package app.trip.ui2

import androidx.navigation.NavArgumentBuilder
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.NavType
import androidx.navigation.PopUpToBuilder
import app.update.WebsiteVersion
import kotlin.jvm.internal.Lambda

// Shared single-argument lambdas for the navigation graph: navigate options,
// popUpTo options, navArgument types, an empty semantics block and the restore
// step for the saved trip panel state. [caseIndex] selects which body runs.

internal class NavConfigLambda(private val caseIndex: Int) : (Any?) -> Any?, Lambda<Any?>(1) {
    /**
     * Each case casts p1 to the receiver type it expects, so passing the wrong builder throws
     * ClassCastException.
     */
    override fun invoke(p1: Any?): Any? {
        when (caseIndex) {
            0 -> { /* p1 is the clearAndSetSemantics receiver; nothing is set */ }
            1 -> /* p1 is NavOptionsBuilder */ {
                (p1 as NavOptionsBuilder).launchSingleTop = true
            }
            2 -> /* p1 is NavArgumentBuilder */ {
                (p1 as NavArgumentBuilder).type = NavType.StringType
            }
            3 -> /* p1 is NavArgumentBuilder */ {
                (p1 as NavArgumentBuilder).type = NavType.BoolType
                // Defaulting to false lets a route omit this argument.
                p1.defaultValue = false
            }
            4 -> /* p1 is NavArgumentBuilder */ {
                (p1 as NavArgumentBuilder).type = NavType.StringType
            }
            5 -> /* p1 is NavArgumentBuilder */ {
                (p1 as NavArgumentBuilder).type = NavType.StringType
            }
            6 -> /* p1 is NavOptionsBuilder */ {
                (p1 as NavOptionsBuilder).launchSingleTop = true
            }
            7 -> /* p1 is NavOptionsBuilder */ {
                (p1 as NavOptionsBuilder).launchSingleTop = true
            }
            8 -> /* p1 is PopUpToBuilder */ {
                (p1 as PopUpToBuilder).inclusive = true
            }
            // Inclusive also removes trip-create itself, so Back from the target skips it, and
            // single-top avoids stacking a duplicate.
            9 -> /* p1 is NavOptionsBuilder (leave trip-create while opening the target) */ {
                (p1 as NavOptionsBuilder).popUpTo("trip-create") { inclusive = true }
                p1.launchSingleTop = true
            }
            10 -> /* p1 is PopUpToBuilder */ {
                (p1 as PopUpToBuilder).inclusive = true
            }
            11 -> /* p1 is NavOptionsBuilder (replace the public overlay) */ {
                (p1 as NavOptionsBuilder).popUpTo("public/{token}?autocollect={autocollect}") { inclusive = true }
            }
            12 -> /* p1 is PopUpToBuilder */ {
                (p1 as PopUpToBuilder).inclusive = true
            }
            13 -> /* p1 is NavOptionsBuilder (replace the invite overlay) */ {
                (p1 as NavOptionsBuilder).popUpTo("invite/{token}") { inclusive = true }
            }
            14 -> /* p1 is NavArgumentBuilder */ {
                (p1 as NavArgumentBuilder).type = NavType.StringType
            }
            15 -> /* p1 is NavOptionsBuilder */ {
                (p1 as NavOptionsBuilder).launchSingleTop = true
            }
            16 -> /* p1 is NavArgumentBuilder */ {
                (p1 as NavArgumentBuilder).type = NavType.StringType
            }
            17 -> /* p1 is NavOptionsBuilder */ {
                (p1 as NavOptionsBuilder).launchSingleTop = true
            }
            // saveState keeps the popped entries' state so a later navigation with restoreState
            // can bring them back.
            18 -> /* p1 is PopUpToBuilder */ {
                (p1 as PopUpToBuilder).saveState = true
            }
            else -> /* p1 is the saved list of TripPanelState */ {
                // Layout: 0 kind name, 1 version code, 2 version name, 3 release notes, 4
                // open-source flag, 5 automatic flag, 6 pending value, 7 visibility, 8 optional
                // English notes. Entries 0 to 7 are cast directly, so a shorter list throws.
                val saved = p1 as List<*>
                // An unknown kind name yields null, which drops the prompt while the panel itself
                // is still restored.
                val kind = SuggestionKind.entries.firstOrNull { it.name == saved[0] }
                val newVersionCode = saved[1] as Long
                // A prompt is only rebuilt for a known kind and a positive version code.
                val prompt = if (kind != null && newVersionCode > 0L) {
                    WebsitePrompt(
                        version = WebsiteVersion(
                            versionCode = newVersionCode,
                            versionName = saved[2] as String,
                            releaseNotes = saved[3] as String,
                            releaseNotesEn = (saved.getOrNull(8) as? String)?.ifEmpty { null },
                        ),
                        kind = kind,
                        isOpenSource = saved[4] as Boolean,
                        isAutomatic = saved[5] as Boolean,
                    )
                } else {
                    null
                }
                val tripState = TripPanelState(prompt)
                // A value of zero or below means nothing is pending, so 0L restores as null.
                tripState.pendingState.value = (saved[6] as Long).takeIf { it > 0L }
                tripState.visible.value = saved[7] as Boolean
                return tripState
            }
        }
        // Configuration cases return Unit, and only the restore branch returns a value.
        return Unit
    }

    companion object {
        val SemanticsReset = NavConfigLambda(0)

        val NavigateLaunchSingleTop = NavConfigLambda(1)

        val NullableBoolArgDefaultFalse = NavConfigLambda(2)

        val StringArgTypeA = NavConfigLambda(3)

        val StringArgTypeB = NavConfigLambda(4)

        val StringArgTypeC = NavConfigLambda(5)

        val NavigateLaunchSingleTopB = NavConfigLambda(6)

        val NavigateLaunchSingleTopC = NavConfigLambda(7)

        val NavigateTripCreate = NavConfigLambda(8)

        val PopUpToInclusiveA = NavConfigLambda(9)

        val NavigatePublicToken = NavConfigLambda(10)

        val PopUpToInclusiveB = NavConfigLambda(11)

        val NavigateInviteToken = NavConfigLambda(12)

        val StringArgTypeD = NavConfigLambda(13)

        val NavigateLaunchSingleTopD = NavConfigLambda(14)

        val StringArgTypeE = NavConfigLambda(15)

        val NavigateLaunchSingleTopE = NavConfigLambda(16)

        val PopUpToInclusiveC = NavConfigLambda(17)

        val NavigateLaunchSingleTopF = NavConfigLambda(18)

        val PopUpToInclusiveD = NavConfigLambda(19)
    }
}

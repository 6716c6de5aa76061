/*
 * Drives the me tab through MainActivity and checks what the app keeps across a restart. Tests
 * that check persistence launch twice with shell.newProcess() between, which clears the in-memory
 * first-launch flags so the second launch starts like a new process while whatever the app saved
 * stays. The language test also switches Robolectric's resource qualifiers to English before the
 * second launch, so the follow-system choice can be seen to pick up the system language.
 */
package app.account

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import app.R
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The me tab from MainActivity: the profile editor, the language, the theme and the legal pages. */
@RunWith(RobolectricTestRunner::class)
class MeTabTest {
    /**
     * No activity is launched by the rule; Shell launches MainActivity and uses this rule to wait
     * and find nodes.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val shell = Shell(compose)

    @Test
    fun aNicknameAndAPresetAvatarAreSavedAndShowAfterARestartAndABlankNicknameIsNot() {
        // Signed in first so the me tab offers the profile editor.
        shell.signInByEmail("lin@example.com")
        shell.launch().use {
            shell.openMe()
            shell.click("me.profile")
            // A cleared nickname would keep the old one: there is nothing to save.
            compose.onNodeWithTag("profile.nickname").performTextClearance()
            compose.onNodeWithTag("profile.save").assertIsNotEnabled()
            compose.onNodeWithTag("profile.nickname").performTextInput("林青")
            // Preset avatar-03 is checked after the restart through its content description.
            shell.click("profile.preset.avatar-03")
            shell.click("profile.save")
            shell.await(hasTestTag("me.accountCard") and hasText("林青"))
        }
        shell.newProcess()
        // The second launch goes to tab.me without accepting privacy again, so the earlier
        // acceptance must have been kept.
        shell.launch().use {
            shell.click("tab.me")
            shell.await(hasTestTag("me.accountCard") and hasText("林青"))
            // The description formatted with the preset id tells the preset avatar apart from an
            // uploaded one.
            shell.await(hasContentDescription(shell.app.getString(R.string.avatar_preset_description, "avatar-03")))
        }
    }

    @Test
    fun anImagePickedFromTheGalleryBecomesTheAvatar() {
        shell.signInByEmail("lin@example.com")
        // The picker result below points at this file in the cache directory.
        val image = File(shell.app.cacheDir, "me.png").apply { writeBytes(byteArrayOf(-119, 80, 78, 71, 1, 2, 3)) }
        shell.launch().use { scenario ->
            shell.openMe()
            shell.click("me.profile")
            shell.click("profile.pickImage")
            scenario.onActivity { activity ->
                val picker = shadowOf(activity).nextStartedActivityForResult
                // Answers the picker the profile screen started, with RESULT_OK and the file's
                // URI.
                shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
            }
            shell.await(hasTestTag("profile.avatarPicked"))
            shell.click("profile.save")
            // The saved avatar is the uploaded image, which the header shows (not as a preset).
            shell.await(hasContentDescription(shell.app.getString(R.string.me_avatar)))
        }
    }

    @Test
    fun theChosenThemeIsKeptAfterARestart() {
        // Taken from resources so the check follows the current locale.
        val dark = shell.app.getString(R.string.theme_mode_dark)
        shell.launch().use {
            shell.openMe()
            shell.clickRow(shell.app.getString(R.string.theme_mode_title))
            // The dialog ancestor limits the match to the choice inside the picker dialog.
            shell.click(hasText(dark) and hasAnyAncestor(isDialog()))
            // Once the dialog closes, the row shows the chosen mode.
            shell.await(hasText(dark))
        }
        shell.newProcess()
        shell.launch().use {
            shell.click("tab.me")
            shell.await(hasText(dark))
        }
    }

    @Test
    fun theChosenLanguageTurnsTheShellIntoItAndFollowingTheSystemTakesTheSystemOne() {
        shell.launch().use {
            shell.openMe()
            // A literal Chinese label, since the tests' system language is Chinese.
            shell.clickRow("语言")
            shell.click("me.language.en")
            // The tab label changes to English at once, without a restart.
            shell.await(hasTestTag("tab.me") and hasText("Me"))
            shell.await(hasText("Theme"))
            shell.click("tab.trips")
            shell.awaitText("Sign in to see your trips")
            shell.click("tab.me")
            shell.clickRow("Language")
            shell.click("me.language.zh")
            shell.await(hasTestTag("tab.trips") and hasText("行程"))
            shell.await(hasText("主题模式"))
            shell.clickRow("语言")
            // Chosen last, so the setting kept for the next launch is follow-system.
            shell.click("me.language.system")
        }
        // 跟随系统: the tests' system language is Chinese (robolectric.properties); an English one shows English.
        RuntimeEnvironment.setQualifiers("en")
        shell.newProcess()
        shell.launch().use {
            shell.click("tab.trips")
            // English text now comes only from the system language set before this launch.
            shell.awaitText("Sign in to see your trips")
        }
    }

    @Test
    fun eachLegalPageShowsItsText() {
        shell.launch().use {
            shell.openMe()
            shell.clickRow(shell.app.getString(R.string.profile_terms))
            // Each legal page shows placeholder text that names its document key.
            shell.awaitText("本文件为用户协议（terms）。")
            // Going back returns to the me tab so the next row can be scrolled to.
            shell.click("legal.back")
            shell.clickRow(shell.app.getString(R.string.privacy_policy))
            shell.awaitText("本文件为隐私政策（privacy）。")
        }
    }
}

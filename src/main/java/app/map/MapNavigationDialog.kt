/*
 * Shows the chooser in an alert dialog whose content moves through steps held in Compose state:
 * the route choice when an origin is given, then an error or the list of apps. The chosen route
 * lives in target, and the loaded app list and a failure message live in apps and error, which the
 * launched effect is handed. Picking an app sets busy and runs SetCurrentTripFunction in the
 * dialog's coroutine scope with the launcher, the app, the route, onDismiss, busy and error.
 */
package app.map

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import app.jalvenor.DestinationButtonContent
import app.jalvenor.LoadTripsCoroutine
import app.jalvenor.SetCurrentTripFunction
import app.jalvenor.TripRoute
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.NavPoint
import kotlinx.coroutines.launch

/**
 * The map-app chooser: with an origin it first asks which route to take (the whole segment, to its
 * start or to its end); then it lists the installed map apps and hands the core's route link for
 * the chosen one to that app. [preferAlternate] walks and keeps only apps that open the link.
 */
@Composable
fun MapNavigationDialog(
    client: CoreClientApi,
    from: NavPoint?,
    to: NavPoint,
    onDismiss: () -> Unit,
    preferAlternate: Boolean = false,
) {
    val context = LocalContext.current
    val mapApps = remember {
        val packageManager = context.packageManager
        // Built once for the dialog's life from three callbacks: whether a package is installed,
        // starting an ACTION_VIEW intent for a uri limited to one package, and whether that
        // package has an activity for the uri.
        MapAppLauncher(
            { packageName -> isInstalled(packageManager, packageName) },
            { uri, packageName -> context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(packageName)) },
            { uri, packageName -> opensIn(packageManager, uri, packageName) },
        )
    }
    // Typed Any? here and read back below as a list of TripQuery; while it is null the app step
    // shows a spinner.
    val apps: MutableState<Any?> = remember { mutableStateOf(null) }
    val error: MutableState<String?> = remember { mutableStateOf(null) }
    val busy = remember { mutableStateOf(false) }
    val mode = if (preferAlternate) 4 else 1
    // Without an origin the route goes from where the phone is to [to]; with one, the user picks.
    val target = remember(from, to, preferAlternate) { mutableStateOf(if (from == null) TripRoute(mode, null, to) else null) }
    // The effect restarts when mapApps, preferAlternate or to change; its body is the
    // LoadTripsCoroutine made in the composition that starts it, which is handed the error and
    // apps states.
    LaunchedEffect(mapApps, preferAlternate, to, LoadTripsCoroutine(preferAlternate, mapApps, client, to, context, error, apps))
    val scope = rememberCoroutineScope()
    val chosen = target.value
    val message = error.value
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {},
        dismissButton = { TextButton(onDismiss, Modifier.testTag("nav.dismiss")) { Text(stringResource(R.string.common_cancel)) } },
        title = { Text(stringResource(R.string.nav_choice_title)) },
        text = {
            Column {
                when {
                    // Checked before the error, so the route choice is shown even when an error
                    // message is already set.
                    chosen == null && from != null -> {
                        Text(stringResource(R.string.nav_choice_hint))
                        // Each choice names its places as NavigationPanelContent's do: the segment from start
                        // to end, the others the point they lead to (a missing name is empty).
                        TextButton({ target.value = TripRoute(mode, from, to) }, Modifier.fillMaxWidth().testTag("nav.destination.SEGMENT")) {
                            with(DestinationButtonContent(stringResource(R.string.nav_choice_segment), "${from.name ?: ""} \u2192 ${to.name ?: ""}", 0)) { invoke() }
                        }
                        // To the start: no origin, and the segment's start as the destination.
                        TextButton({ target.value = TripRoute(mode, null, from) }, Modifier.fillMaxWidth().testTag("nav.destination.TO_START")) {
                            with(DestinationButtonContent(stringResource(R.string.nav_choice_to_start), stringResource(R.string.nav_choice_point_subtitle, from.name ?: ""), 0)) { invoke() }
                        }
                        // To the end: no origin, and the segment's end as the destination.
                        TextButton({ target.value = TripRoute(mode, null, to) }, Modifier.fillMaxWidth().testTag("nav.destination.TO_END")) {
                            with(DestinationButtonContent(stringResource(R.string.nav_choice_to_end), stringResource(R.string.nav_choice_point_subtitle, to.name ?: ""), 0)) { invoke() }
                        }
                    }
                    message != null -> Text(message, Modifier.testTag("nav.error"))
                    // target holds null only while from is set, which the first branch covers;
                    // this branch lets chosen be used as non-null below.
                    chosen == null -> Unit
                    else -> {
                        Text(stringResource(R.string.nav_choice_point_subtitle, chosen.to.name ?: ""))
                        @Suppress("UNCHECKED_CAST")
                        val installed = apps.value as List<TripQuery>?
                        if (installed == null || busy.value) CircularProgressIndicator()
                        // While busy, the spinner shows above the buttons, which stay listed but
                        // disabled, so no second app can be picked while one is being launched.
                        installed?.forEach { app ->
                            TextButton(
                                {
                                    // Set before launching so the buttons disable at once; the
                                    // launched function is handed busy and error.
                                    busy.value = true
                                    scope.launch { SetCurrentTripFunction(mapApps, app, client, chosen, onDismiss, context, busy, error)() }
                                },
                                Modifier.testTag("nav.app.${app.packageName}"),
                                enabled = !busy.value,
                            ) { Text(app.name) }
                        }
                    }
                }
            }
        },
    )
}

/**
 * getPackageInfo throws NameNotFoundException for a package that is not installed, which becomes
 * false.
 */
private fun isInstalled(packageManager: PackageManager, packageName: String): Boolean =
    try {
        packageManager.getPackageInfo(packageName, 0)
        true
    } catch (ignored: PackageManager.NameNotFoundException) {
        false
    }

/**
 * setPackage limits the query to that one package, so a non-empty result means it has an activity
 * that takes ACTION_VIEW of this uri.
 */
private fun opensIn(packageManager: PackageManager, uri: String, packageName: String): Boolean =
    packageManager.queryIntentActivities(Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(packageName), 0).isNotEmpty()

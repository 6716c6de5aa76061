/*
 * Split out of CanvasScreenKt.kt: the first commit's lines of the canvas screen that the compiled
 * CanvasScreenKt.kt does not carry yet, in their original order. Each part waits for the types of
 * another issue:
 * - the map target panel and the navigation chooser: CanvasTargetPanel, CanvasTargetKind,
 *   NavigationChooserDialog and the view model's target/navigationLauncher are missing (map,
 *   issue 10);
 * - (the reminder sync, startReminderSync and the top bar's onSyncReminders, now stands in
 *   CanvasScreenKt.kt, its consent manager under LocalShellBridge); the body's onShowReminders waits
 *   with the map target panel's body parameters;
 * - the two onShowPoster arguments (the poster dialog and its flag now stand in CanvasScreenKt.kt) sit
 *   in the argument lists above that wait for the map and reminder types.
 */
package app.jalvenor

import app.canvas.findStop
import app.map.NavigationChooserDialog
import com.ixtanor.core.shared.NavPoint


    val navRequest = remember { mutableStateOf<Pair<NavPoint, NavPoint>?>(null) }

    val target = viewModel.target
    // The day whose index equals target.dayIndex. It is null when there is no target or no day has
    // that index.
    val day = viewModel.canvas?.days?.firstOrNull { target != null && it.index == target.dayIndex }
    // Tells the body whether the target exists in the loaded data. A null target gives false.
    // OVERVIEW and ROUTE only need a loaded canvas. Example: a STOP target with key "k" resolves
    // only if its day is found and findStop("k") is non-null.
    val targetResolved = if (target == null) {
        false
        when (target.kind) {
            CanvasTargetKind.OVERVIEW, CanvasTargetKind.ROUTE -> viewModel.canvas != null
            CanvasTargetKind.SEGMENT -> day?.segments?.any { it.segmentKey == target.key } == true
            CanvasTargetKind.DAY -> day != null
            CanvasTargetKind.STOP -> day?.findStop(target.key) != null
    // Built once here and handed to the body. Its navigate callback fills navRequest, which shows
    // the chooser dialog near the end of this function.
    val targetPanel: @Composable () -> Unit = {
        CanvasTargetPanel(
            target = target,
            day = day,
            onNavigate = { from, to -> navRequest.value = from to to },

                onShowPoster = { showPoster.value = true },
            targetResolved = targetResolved,
            target = target,
            targetPanel = targetPanel,
            onNavigate = { from, to -> navRequest.value = from to to },
            onShowReminders = { showReminders.value = true },
            onShowPoster = { showPoster.value = true },

    // The chooser stays visible while a from/to pair is stored. Dismissing it clears the pair.
    val request = navRequest.value
    if (request != null) {
        val from = request.first
        val to = request.second
        NavigationChooserDialog(viewModel.navigationLauncher, from, to, onDismiss = { navRequest.value = null })

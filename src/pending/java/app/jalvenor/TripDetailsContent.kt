/*
 * Builds the trip details area by branching on viewModel.isPublicCanvas(). The public branch
 * centers a title above an outlined button, and its click action and dropdown share showContent.
 * The other branch renders the caller's onUnlinkPlan slot with false. It adds an outlined return
 * button only when return links are not hidden, the view model has trip links and onNavigateBack
 * is non-null. Click handlers are action objects built from the arguments, and this composable
 * keeps no state of its own.
 */
package app.jalvenor

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import app.collab.CollabViewModel
import app.expense.ui.LedgerViewModel
import app.navigation.NavigateUpAction
import app.trip.ui2.PlanViewModel

/**
 * Trip details area. For a public canvas it shows the title and, when an original article exists,
 * a button with its menu; otherwise it shows the plan content and, if trip links exist and are not
 * hidden, a button that returns to the linked trip.
 */
@Composable
fun TripDetailsSection(
    viewModel: JalvenorViewModel,
    showContent: MutableState<Boolean>,
    appState: Boolean,
    canViewDetails: PlanViewModel,
    onOpenPlan: (String) -> Unit,
    currentPath: String,
    onNavigateBack: ((String) -> Unit)?,
    onUnlinkPlan: @Composable (Boolean) -> Unit,
    onUnlink: MutableState<Boolean>,
    onEdit: FocusManager,
    onRemove: MutableState<Boolean>,
    state: NavigateUpAction,
    onOpenJalvenor: CollabViewModel,
    onOpenApp: LedgerViewModel,
    onOpenSettings: () -> Unit,
) {
    if (viewModel.isPublicCanvas()) {
        // BottomCenter pins the column to the bottom of the full-width box.
        Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.BottomCenter) {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = stringResource(R.string.event_trip_details_title),
                    style = MaterialTheme.typography.titleMedium,
                )
                // Without an original article neither the button nor its menu is composed, which
                // leaves only the title.
                if (viewModel.originalArticle() != null) {
                    // DropdownMenu positions itself relative to this Box, which also holds the
                    // button.
                    Box(contentAlignment = Alignment.CenterStart) {
                        // RoundedCornerShape(12) takes a percentage, so the corner radius scales
                        // with the button's size. The border uses onSurfaceVariant at half
                        // opacity.
                        OutlinedButton(
                            onClick = OriginalArticleClickAction(
                                appState,
                                showContent,
                                viewModel,
                                canViewDetails,
                                onOpenPlan,
                                currentPath,
                            ),
                            modifier = Modifier
                                .padding(horizontal = 48.dp)
                                .testTag("canvas.original.article"),
                            shape = RoundedCornerShape(12),
                            colors = ButtonDefaults.outlinedButtonColors(
                                containerColor = MaterialTheme.colorScheme.surface,
                                contentColor = MaterialTheme.colorScheme.onSurface,
                            ),
                            border = BorderStroke(
                                1.dp,
                                MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
                            ),
                            contentPadding = PaddingValues(8.dp),
                        ) {
                            OriginalArticleButtonLabel()
                        }
                        // The menu is shown exactly while showContent is true, and here it is only
                        // ever set to false, on dismiss.
                        DropdownMenu(
                            expanded = showContent.value,
                            onDismissRequest = { showContent.value = false },
                        ) {
                            OriginalArticleMenu(viewModel, canViewDetails, onOpenPlan, currentPath, showContent)
                        }
                    }
                }
            }
        }
    } else {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // weight(1f) gives the slot whatever vertical space the Column has left after the
            // return button.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                onUnlinkPlan(false)
            }
            // All three conditions must hold for the return button: links not hidden, at least one
            // link, and a non-null onNavigateBack.
            if (!viewModel.isReturnLinkHidden() && viewModel.tripLinks().isNotEmpty()) {
                val navigate = onNavigateBack
                if (navigate != null) {
                    // Only the first link names the label, and the generic return string covers a
                    // null first link.
                    val link = viewModel.tripLinks().firstOrNull()
                    // Used as the accessibility label of the return button.
                    val label = if (link == null) {
                        stringResource(R.string.trip_links_return)
                    } else {
                        // Null title or place parts are dropped before joining with a middle dot.
                        // For example, roadTitle "Coast Road" with a null placeName gives "Coast
                        // Road", and with placeName "Harbor" gives "Coast Road · Harbor".
                        stringResource(
                            R.string.trip_links_return_to,
                            listOfNotNull(link.roadTitle, link.placeName).joinToString(" \u00b7 "),
                        )
                    }
                    // The padding comes after widthIn, so it sits inside the 160 dp cap and leaves
                    // at most 160 − 2 × 48 = 64 dp for the content.
                    OutlinedButton(
                        onClick = ReturnLinkClickAction(
                            viewModel,
                            onUnlink,
                            navigate,
                            onEdit,
                            onRemove,
                            state,
                            onOpenJalvenor,
                            onOpenApp,
                            onOpenSettings,
                        ),
                        modifier = Modifier
                            .widthIn(max = 160.dp)
                            .padding(horizontal = 48.dp)
                            .semantics { contentDescription = label }
                            .testTag("trip.links.return"),
                    ) {
                        // The button shows only an icon, so the contentDescription set above is
                        // its accessible text.
                        ReturnLinkButtonIcon()
                    }
                }
            }
        }
    }
}

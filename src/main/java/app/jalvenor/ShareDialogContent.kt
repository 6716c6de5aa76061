/*
 * Lays out the place-share dialog body. It switches the dialog window to edge-to-edge drawing,
 * caps the height at verticalPadding dp, and pins a surface with rounded top corners to the bottom
 * centre. Every state holder and callback passes unchanged to SharePlaceContent, which reads them
 * and hands them on to its share action. This composable keeps no state of its own.
 */
package app.jalvenor

import android.content.Context
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogWindowProvider
import androidx.core.view.WindowCompat
import app.bridge.ConsentManager
import app.bridge.WechatDisclosure
import app.expense.ui.AppScope
import com.ixtanor.core.shared.CoreClientApi
import com.ixtanor.core.shared.PlaceShareReference
import com.ixtanor.core.shared.XpPlaceSharePreview

/**
 * The dialog content: a bottom-aligned surface with rounded top corners,
 * at most 640dp wide, holding [SharePlaceContent].
 */
@Composable
fun ShareDialogContent(
    verticalPadding: Float,
    onDismiss: () -> Unit,
    isSharing: MutableState<Boolean>,
    preview: MutableState<XpPlaceSharePreview?>,
    messageResId: MutableState<Int?>,
    shareError: MutableState<WechatDisclosure?>,
    shareState: ConsentManager?,
    navigator: AppScope,
    apiClient: CoreClientApi,
    placeId: String,
    context: Context,
    profileState: MutableState<PlaceShareReference>,
    onShared: suspend () -> PlaceShareReference?,
    onCancel: () -> Unit,
) {
    val view = LocalView.current
    // The view's parent is cast to DialogWindowProvider to reach the window, so this composable
    // must be hosted inside a Compose dialog; any other parent makes the cast throw
    // ClassCastException.
    val window = (view.parent as DialogWindowProvider).window
    // SideEffect runs after every successful composition, so the window is set again each time.
    // Passing false lets content draw behind the system bars instead of being inset by them.
    SideEffect { WindowCompat.setDecorFitsSystemWindows(window, false) }

    // verticalPadding is applied as a maximum height in dp, not as padding; BottomCenter keeps the
    // sheet at the bottom of that box.
    Box(
        modifier = Modifier.heightIn(max = verticalPadding.dp),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // The surface fills the width up to 640dp. On a wider screen it stays 640dp wide and is
        // centred horizontally by the box alignment.
        Surface(
            modifier = Modifier.widthIn(max = 640.dp).fillMaxWidth(),
            shape = RoundedCornerShape(topStart = 28.dp, topEnd = 28.dp, bottomEnd = 0.dp, bottomStart = 0.dp),
            color = MaterialTheme.colorScheme.surface,
        ) {
            SharePlaceContent(
                shareState = shareState,
                isSharing = isSharing,
                preview = preview,
                messageResId = messageResId,
                shareError = shareError,
                profileState = profileState,
                navigator = navigator,
                context = context,
                apiClient = apiClient,
                placeId = placeId,
                onDismiss = onDismiss,
                onCancel = onCancel,
                onShared = onShared,
            )
        }
    }
}

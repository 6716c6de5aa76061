/*
 * Lazy list item content that right-aligns a single overflow button with its dropdown menu. The
 * open flag is remembered per item, so it survives recomposition but resets when the item leaves
 * composition. The button toggles the flag, and a dismiss request closes it. The menu body comes
 * from CanvasScreenLambda, which receives the day, the open flag, the caller's visible holder and
 * the code 2. The enabled flag, fixed at construction, decides whether the button can be pressed.
 */
package app.jalvenor

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.ixtanor.core.shared.XpCanvasDay

class MemoListItem(
    private val enabled: Boolean,
    private val context: Context,
    private val day: XpCanvasDay,
    private val visible: MutableState<Boolean>
) : @Composable LazyItemScope.() -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End
        ){
            val expanded = remember { mutableStateOf(false) }
            Box {
                IconButton(
                    onClick = {expanded.value = !expanded.value},
                    enabled = enabled,
                    modifier = Modifier.semantics {
                        // The accessibility label is read from string resources through context,
                        // because the icon below passes a null description.
                        contentDescription = context.getString(R.string.memo_more_actions)
                    },
                ) {
                    Icon(Icons.Default.MoreVert, null)
                }

                DropdownMenu(
                    expanded = expanded.value,
                    onDismissRequest = { expanded.value = false },
                    content = CanvasScreenLambda(day,expanded,visible,2)
                )
            }
        }
    }
}

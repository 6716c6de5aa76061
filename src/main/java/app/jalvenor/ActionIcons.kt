/*
 * Supplies icon slots as composable RowScope lambdas, so each one can be passed directly as a
 * button's content.
 */
package app.jalvenor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.LinkOff
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/** The icons JalvenorActionContent's buttons show: edit a day, unlink a trip, cancel, insert a day. */
object ActionIcons {
    /**
     * Edit and insert have a null content description. Unlink and cancel take their descriptions
     * from string resources.
     */
    val editDay: @Composable RowScope.() -> Unit = { Icon(Icons.Filled.Edit, null) }
    val unlink: @Composable RowScope.() -> Unit = { Icon(Icons.Filled.LinkOff, stringResource(R.string.trip_links_unlink)) }
    val cancel: @Composable RowScope.() -> Unit = { Icon(Icons.Filled.Close, stringResource(R.string.trip_links_cancel)) }
    val insert: @Composable RowScope.() -> Unit = { Icon(Icons.Filled.Add, null) }
}

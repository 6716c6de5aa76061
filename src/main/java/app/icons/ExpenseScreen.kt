/*
 * Holds the ledger screen's add icon, the filled Material plus.
 */
package app.icons

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.ui.graphics.vector.ImageVector

/** Icons of the ledger screen. */
object ExpenseScreen {
    val addIcon: ImageVector = Icons.Filled.Add
}

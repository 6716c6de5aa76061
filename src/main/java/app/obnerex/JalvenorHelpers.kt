package app.obnerex

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

abstract class JalvenorHelpers {

    abstract fun resolve(): Any?

    abstract fun withListener(event: String, block: (Any?) -> Any?): JalvenorHelpers

    companion object {
        /**
         * The road book's overview row: the [leading] content over the count of places, and the
         * whole trip's overview button ("rb.overview.all"), which runs [onShowAll].
         */
        @JvmStatic
        @Composable
        fun OverviewHeader(
            itemCount: Int,
            onShowAll: (() -> Unit)?,
            modifier: Modifier = Modifier,
            leading: (@Composable () -> Unit)? = null,
        ) {
            val weight = 1.0f
            Row(modifier.fillMaxWidth().padding(16.dp, 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(weight).padding(vertical = 8.dp)) {
                    if (leading != null) {
                        leading()
                    }
                    val label = stringResource(2131624537, itemCount)
                    Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
                }
                val description = stringResource(2131624567)
                TextButton(onShowAll ?: {}, Modifier.testTag("rb.overview.all").semantics { contentDescription = description }, onShowAll != null) {
                    Text(stringResource(2131624530))
                }
            }
        }
    }
}

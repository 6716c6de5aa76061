/*
 * Declares an abstract contract for resolving a value and for returning an instance with an event
 * listener attached, plus static Compose helpers for a road book and its map. The composables keep
 * no state of their own: each reads string resources and theme values and passes clicks on to the
 * lambdas it is given. Test tags on the rows and buttons let UI tests find them.
 */
package app.obnerex

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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

/**
 * Subclasses supply resolve and withListener, while the composables in the companion need no
 * instance.
 */
abstract class JalvenorHelpers {

    /**
     * The result may be null, and its type is left to each subclass.
     */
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
                // This column is the only weighted child, so it takes all the width the button
                // leaves and the button keeps its natural size.
                Column(Modifier.weight(weight).padding(vertical = 8.dp)) {
                    if (leading != null) {
                        leading()
                    }
                    // itemCount is passed as the format argument, so a count of 5 fills the
                    // resource's placeholder with 5.
                    val label = stringResource(2131624537, itemCount)
                    Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
                }
                val description = stringResource(2131624567)
                // Without onShowAll, the button gets a no-op lambda because onClick can't be null,
                // and it is disabled through enabled being false.
                TextButton(onShowAll ?: {}, Modifier.testTag("rb.overview.all").semantics { contentDescription = description }, onShowAll != null) {
                    Text(stringResource(2131624530))
                }
            }
        }

        /**
         * A map's title bar: the [title] (tagged [tag]), the presentation button when
         * [onPresentation] is given (its arrow tells whether the map is [presented]) and the close
         * button.
         */
        @JvmStatic
        @Composable
        fun MapTitleBar(
            title: String?,
            onClose: (() -> Unit)?,
            onPresentation: (() -> Unit)?,
            presented: Boolean,
            tag: String? = "map.title",
        ) {
            val weight = 1.0f
            val spacing = 8.dp
            Row(Modifier.fillMaxWidth().padding(16.dp, spacing, spacing, spacing), verticalAlignment = Alignment.CenterVertically) {
                // A null title shows as empty text, and a null tag falls back to "map.title", so
                // the title always has a tag.
                Text(title ?: "", Modifier.weight(weight).testTag(tag ?: "map.title"), style = MaterialTheme.typography.titleMedium)
                if (onPresentation != null) {
                    IconButton(onPresentation, Modifier.testTag("map.presentation")) {
                        // The arrow points down while the map is presented and up otherwise.
                        Icon(if (presented) Icons.Default.KeyboardArrowDown else Icons.Default.KeyboardArrowUp, null)
                    }
                }
                // The close button is always shown and does nothing without onClose, whereas the
                // presentation button is left out when its lambda is null.
                IconButton(onClose ?: {}, Modifier.testTag("map.close")) {
                    Icon(Icons.Default.Close, null)
                }
            }
        }

        /** The road passage notice of a road book's map: its title over its body. */
        @JvmStatic
        @Composable
        fun RoadPassageNotice() {
            // The tag sits on the column, so tests find the notice as a whole.
            Column(Modifier.fillMaxWidth().padding(16.dp, 8.dp).testTag("map.roadPassageNotice")) {
                val title = stringResource(2131624579)
                Text(title, color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.titleSmall)
                val body = stringResource(2131624578)
                Text(body, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

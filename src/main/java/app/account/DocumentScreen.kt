/*
 * Renders one LegalDocument as a scaffolded screen. The text comes from the caller or from a
 * bundled asset and is split into lines. parseLine turns those lines into Description entries,
 * which a lazy list lays out as headings, label and value rows or paragraphs. The top bar's
 * heading is chosen per document when no title is passed, and the back button only forwards to
 * onBack, discarding whatever it returns.
 */
package app.account

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

/**
 * Shows a legal document with a back button. Without [content] the text is read from
 * assets/legal/zh/<tag>.md, where the third-party SDK list lives too; a missing file leaves the
 * body empty. Without [title] the document's own title is shown.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DocumentScreen(
    document: LegalDocument,
    onBack: () -> Any,
    content: String? = null,
    title: String? = null,
) {
    val context = LocalContext.current
    // The asset read is remembered per document, so recomposition does not reopen the file. The
    // bytes are decoded as UTF-8. Any exception while opening or reading becomes null instead of
    // failing the screen.
    val text = content ?: remember(document) {
        runCatching { context.assets.open("legal/zh/${document.tag()}.md").use { it.readBytes().decodeToString() } }.getOrNull()
    }
    // Recomputed only when the text changes. A null text is handled as empty, and lines for which
    // parseLine returns null are left out of the list.
    val lines = remember(text) { text.orEmpty().lines().mapNotNull(::parseLine) }
    // The when has no else branch, so every LegalDocument constant must map to a string resource
    // here; a new constant stops compilation until it gets a heading.
    val heading = title ?: stringResource(
        when (document) {
            LegalDocument.TERMS -> R.string.profile_terms
            LegalDocument.PRIVACY -> R.string.privacy_policy
            LegalDocument.SDK_LIST -> R.string.wechat_disclosure_title
        },
    )
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(heading) },
                navigationIcon = {
                    IconButton({ onBack() }, Modifier.testTag("legal.back")) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
            )
        },
    ) { padding ->
        LazyColumn(
            Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Each parsed line is one list item, and its Description kind picks the layout. A
            // heading of level 1 or less gets titleLarge, and deeper levels get titleMedium: level
            // 2 renders as titleMedium.
            items(lines) { line ->
                when (line) {
                    is Description.Heading -> Text(
                        line.text,
                        style = if (line.level <= 1) MaterialTheme.typography.titleLarge else MaterialTheme.typography.titleMedium,
                    )
                    is Description.Row -> Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                        // Label and value sit side by side, 12 dp apart, in one row.
                        Text(line.label, style = MaterialTheme.typography.labelLarge)
                        Text(line.value, style = MaterialTheme.typography.bodyMedium)
                    }
                    is Description.Paragraph -> Text(line.text, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}

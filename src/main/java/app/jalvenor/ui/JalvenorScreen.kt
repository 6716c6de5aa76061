package app.jalvenor.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.R
import app.trip.ui2.PlanViewModel
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.ixtanor.core.shared.CoreException
import com.ixtanor.core.shared.XpArticleReading

/**
 * The original road-book article the canvas [slug] was made from, loaded through the core client:
 * the cached copy first, then a fresh one. The article body is shown as plain text. [onOpenCanvas]
 * and [onFinished] are for hosts that go on from the article; the canvas route passes none.
 */
@Composable
fun JalvenorScreen(
    viewModel: PlanViewModel,
    slug: String,
    onBack: () -> Unit,
    onOpenCanvas: ((String) -> Unit)?,
    onFinished: (() -> Unit)?,
) {
    var article by remember(slug) { mutableStateOf<XpArticleReading?>(null) }
    var failed by remember(slug) { mutableStateOf(false) }
    LaunchedEffect(viewModel, slug) {
        try {
            article = viewModel.client.readCanvasOriginalArticleCache(slug)
        } catch (ignored: CoreException) {
            // No usable cached copy; the fresh fetch below decides what is shown.
        }
        try {
            article = viewModel.client.fetchCanvasOriginalArticle(slug)
        } catch (e: CoreException) {
            // A failed fetch after a cached copy keeps showing that copy.
            failed = article == null
        }
    }
    BackHandler(onBack = onBack)
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onBack, Modifier.testTag("canvas.original.close")) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.trip_links_return))
            }
            Text(
                article?.title.orEmpty(),
                Modifier.weight(1f).testTag("canvas.original.title"),
                style = MaterialTheme.typography.titleMedium,
                maxLines = 1,
            )
        }
        val current = article
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            when {
                current != null -> Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
                    current.publication?.publisherLabel?.let {
                        Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                    }
                    Text(articleText(current.renderJson), style = MaterialTheme.typography.bodyMedium)
                }
                failed -> Text(stringResource(R.string.roadbook_load_failed), Modifier.align(Alignment.Center))
                else -> CircularProgressIndicator(Modifier.align(Alignment.Center))
            }
        }
    }
}

// The text values of the article's render JSON, one a line, in document order; JSON that does not
// parse gives no text.
private fun articleText(renderJson: String): String {
    val lines = mutableListOf<String>()
    fun walk(element: JsonElement) {
        when {
            element.isJsonPrimitive -> lines += element.asString
            element.isJsonArray -> element.asJsonArray.forEach { walk(it) }
            element.isJsonObject -> element.asJsonObject.entrySet().forEach { walk(it.value) }
        }
    }
    runCatching { walk(JsonParser.parseString(renderJson)) }
    return lines.joinToString("\n")
}

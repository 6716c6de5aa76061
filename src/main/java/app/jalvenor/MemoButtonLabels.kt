package app.jalvenor

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/** Labels of the memo sheet's buttons. */
internal object MemoButtonLabels {
    val voiceStart: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.voice_start_label)) }
    val cancel: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.cancel)) }
}

/** Label of the memo's clear confirmation. */
internal val MemoPinnedTitle: @Composable RowScope.() -> Unit = { Text(stringResource(R.string.memo_clear)) }

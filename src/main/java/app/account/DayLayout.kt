package app.account

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

/** The account screen's fixed top-bar parts that ScreenChromeContent reads: its title and the back icon. */
object DayLayout {
    val title: @Composable () -> Unit = { Text(stringResource(R.string.account_security)) }

    val backIcon: @Composable () -> Unit = {
        Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.trip_links_return))
    }
}

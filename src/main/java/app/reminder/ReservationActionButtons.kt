/*
 * Provides content lambdas for the bottom buttons of a reminder sub-card, passed as the RowScope
 * content of a button. Every icon variant uses the same layout: a 14dp icon with no content
 * description, a 4dp gap, then the label.
 */
package app.reminder

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * 提醒子卡底部按钮的内容：
 * - TextButton："重试"（纯文字 / 带刷新图标）、"取消提醒"
 * - OutlinedButton："去预约"、"开售提醒"
 */
internal val RetryTextButton: @Composable RowScope.() -> Unit = {
    Text("重试")
}

/**
 * Shows the same label as RetryTextButton, led by a refresh icon, for the retry style that shows
 * an icon.
 */
internal val RetryIconButton: @Composable RowScope.() -> Unit = {
    Icon(Icons.Filled.Refresh, null, Modifier.size(14.dp))
    Spacer(Modifier.size(4.dp))
    Text("重试")
}

/**
 * The open-in-new icon is the auto-mirrored version, so it flips in right-to-left layouts.
 */
internal val OpenInNewButton: @Composable RowScope.() -> Unit = {
    Icon(Icons.AutoMirrored.Filled.OpenInNew, null, Modifier.size(14.dp))
    Spacer(Modifier.size(4.dp))
    Text("去预约")
}

/**
 * Pairs the sale-reminder label with a notification bell icon.
 */
internal val NotificationButton: @Composable RowScope.() -> Unit = {
    Icon(Icons.Filled.Notifications, null, Modifier.size(14.dp))
    Spacer(Modifier.size(4.dp))
    Text("开售提醒")
}

/**
 * Text-only like RetryTextButton, with no icon or spacer.
 */
internal val CancelButton: @Composable RowScope.() -> Unit = {
    Text("取消提醒")
}

package dalvorix

/**
 * 通过 PageTracker 的 client 发送可见（非激活）事件，失败时忽略
 */
internal suspend fun PageTracker.pageVisibleCoroutine(pageName: String) {
  // Any failure, cancellation included, is swallowed, so callers never see an error.
  runCatching {
    client.analyticsPageVisible(pageName = pageName, active = false)
  }
}

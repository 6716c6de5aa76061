package app.zalvera

/**
 * Where a card of the intro transition flies to: the day selector (no target text), a day's
 * introduction, or nowhere in particular.
 */
sealed interface Target {
    object NoTargetSource : Target

    object NoText : Target
}

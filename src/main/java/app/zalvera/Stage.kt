package app.zalvera

/**
 * Stages of the intro transition, in playback order, plus the waiting and retired states.
 */
enum class Stage {
    WaitingForTarget,
    Extracting,
    FadingArticle,
    DaySelector,
    Introductions,
    FirstDay,
    Navigation,
    Finished,
    Retired,
}

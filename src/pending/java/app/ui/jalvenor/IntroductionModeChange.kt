/*
 * These callbacks change a canvas day's introduction mode and pick a day in a public share.
 * IntroductionModeChange may save the day's scroll anchor, then updates the view model's in-memory
 * map and persists the mode name in settings. PublicDaySelection passes the picked day and its
 * state holders to selectPublicDay.
 */
package app.ui.jalvenor

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import canvas.CanvasDetailViewModel
import canvas.DayIntroductionMode
import app.jalvenor.JalvenorDayContent
import screens.selectPublicDay

/**
 * Compose callback classes.
 */

class IntroductionModeChange(
    private val draftMode: DayIntroductionMode,
    private val viewModel: CanvasDetailViewModel,
    private val dayId: String,
    private val pendingDays: LazyListState,
    private val savedDayKey: String,
) : (DayIntroductionMode) -> Unit {
    override fun invoke(mode: DayIntroductionMode) {
        // This runs before the new mode is written, so the anchor is read from the list as it is
        // laid out now. A FULL draft mode skips the save.
        if (draftMode != DayIntroductionMode.FULL) {
            viewModel.saveJalvenorAnchor(
                dayId,
                JalvenorDayContent.findAnchor(
                    pendingDays,
                    savedDayKey,
                ),
            )
        }
        viewModel.introductionModes[dayId] = mode
        // The mode is stored as its enum name under a per-day key, for example "introduction:d1"
        // holds "FULL".
        viewModel.settings.putString("introduction:$dayId", mode.name)
    }
}

class PublicDaySelection(
    private val viewModel: PublicShareViewModel,
    private val selectedDay: MutableIntState,
    private val selectedTab: MutableIntState,
    private val scrollKey: MutableState<String?>,
    private val focusKey: MutableState<String?>,
) : (Int) -> Unit {
    override fun invoke(day: Int) {
        selectPublicDay(viewModel, selectedDay, selectedTab, scrollKey, focusKey, day)
    }
}

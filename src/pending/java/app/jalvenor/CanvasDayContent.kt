/*
 * Builds the lazy-list content for one canvas day. A header card comes first; if a day is given,
 * an empty-day placeholder follows, then one row per trip item and, under some conditions, a memo
 * entry. Being a LazyListScope receiver function, each call adds items to the list being built.
 * The states passed in go unchanged to the header, the rows and the helper lambdas, so all of them
 * read and write the same values.
 */
package app.jalvenor

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import dalvorix.PageTracker
import app.ui.TripContentLambda
import com.ixtanor.core.shared.CanvasDisplayText
import com.ixtanor.core.shared.XpCanvas
import com.ixtanor.core.shared.XpCanvasDay
import app.collab.CollabViewModel

/**
 * The constructor only captures values, and the same instances reach both JalvenorDayCard and
 * TripItemRow.
 */
class CanvasDayContent(
    private val day: XpCanvasDay?,
    private val isEditable: Boolean,
    private val canvas: XpCanvas?,
    private val context: Context,
    private val viewModel: CanvasDetailViewModel,
    private val linkNavigation: PageTracker,
    private val focusManager: N.f0_2,
    private val selectedItemState: MutableState<String?>,
    private val dialogState: N.f0_2,
    private val editState: N.f0_2,
    private val menuState: N.f0_2,
    private val titleState: MutableState<String>,
    private val scrollState: MutableState<String>,
    private val onOpenLinked: () -> Unit,
    private val expandedState: MutableState<String?>,
    private val hiddenState: MutableState<Boolean>,
    private val detailState: MutableState<Boolean>,
    private val displayText: CanvasDisplayText,
    private val showState: MutableState<Boolean>,
    private val moreState: MutableState<Boolean>,
    private val removeState: MutableState<Any?>,
    private val reorderState: MutableState<Any?>,
    private val collabViewModel: CollabViewModel,
    private val onLinkClick: (String) -> Unit,
    private val draftState: MutableState<Boolean>,
    private val focusState: N.f0_2,
    private val dateState: MutableState<String?>,
    private val timeState: MutableState<String?>,
    private val ledgerState: N.f0_2,
    private val pendingState: MutableState<Boolean>,
    private val reservationState: N.f0_2,
    private val reservationQuery: N.e0_2,
    private val rowState: X.v_2,
    private val selectedCanvasState: MutableState<String?>
) : Function1<LazyListScope, Unit> {

    override fun invoke(lazyListScope: LazyListScope) {
        // The header is emitted unconditionally, so a null day still yields one list item; day and
        // canvas reach it as nullable values.
        lazyListScope.item {
            JalvenorDayCard(
                day,
                isEditable,
                canvas,
                context,
                viewModel,
                linkNavigation,
                focusManager,
                selectedItemState,
                dialogState,
                editState,
                menuState,
                titleState,
                scrollState,
                onOpenLinked,
                expandedState,
                hiddenState,
                detailState,
                displayText
            )
        }

        // Everything below needs a day; with null only the header exists.
        if (day != null) {
            // An empty day gets a placeholder built from the add-related states. The lambda is
            // created outside item, so the item content only invokes it.
            if (day.items.isEmpty()) {
                val tripAdd = TripContentLambda(
                    isEditable = isEditable,
                    showState = showState,
                    moreState = moreState,
                    removeState = removeState,
                    reorderState = reorderState
                )
                lazyListScope.item {
                    tripAdd.invoke()
                }
            }

            val items = day.items
            // Keys and content types come from the same list through ItemKeySelector with
            // different second arguments. Lazy list keys must be unique within the list or Compose
            // throws, so the keys produced for these items have to be distinct.
            val itemKeys = ItemKeySelector(items, 5)
            val itemContentKeys = ItemKeySelector(items, 6)
            // With zero items this adds nothing. Each row gets the whole list plus its index
            // rather than a single item, and day fills two argument positions, so keep the order
            // TripItemRow declares.
            lazyListScope.items(
                count = items.size,
                key = itemKeys,
                contentType = itemContentKeys
            ) { index ->
                TripItemRow(
                    items,
                    day,
                    viewModel,
                    displayText,
                    isEditable,
                    context,
                    collabViewModel,
                    editState,
                    menuState,
                    titleState,
                    onLinkClick,
                    focusManager,
                    selectedItemState,
                    canvas,
                    linkNavigation,
                    dialogState,
                    draftState,
                    focusState,
                    day,
                    dateState,
                    timeState,
                    ledgerState,
                    pendingState,
                    reservationState,
                    reservationQuery,
                    rowState,
                    showState,
                    moreState,
                    removeState,
                    reorderState,
                    index
                )
            }

            // All three must hold: editable, no items, and more than one day. A null canvas or
            // null days counts as 0, so e.g. a one-day canvas shows no memo entry.
            if (isEditable && day.items.isEmpty() && (canvas?.days?.size ?: 0) > 1) {
                val memoAdd = MemoListItem(
                    isEditable = isEditable,
                    context = context,
                    day = day,
                    selectedCanvasState = selectedCanvasState
                )
                lazyListScope.item {
                    memoAdd.invoke()
                }
            }
        }
    }
}

package app.canvas

import app.elnotra.ElnoTraKind
import com.ixtanor.core.shared.XpCanvasListItem

/**
 * Renders the row for one position in items, built from the index the list supplies.
 */
class ListItemContent(
    private val items: List<XpCanvasListItem>,
    private val modifier: Z.q_2,
    private val viewModel: CanvasListViewModel,
    private val flags: Int,
    private val content: (TripsEvent) -> Unit,
) : (androidx.compose.foundation.lazy.a_2, Int, N.p_2, Int) -> Unit {
    override fun invoke(lazyItem: androidx.compose.foundation.lazy.a_2, index: Int, composer: N.p_2, mask: Int) {
        var dirty = mask
        // A mask with neither 2 nor 4 set means the first argument's bits are unknown, so they are
        // derived from composer.f: 4 if true, else 2.
        if ((mask and 6) == 0) {
            dirty = (if (composer.f(lazyItem)) 4 else 2) or mask
        }
        // The same step for the index: 32 if composer.d reports true, 16 otherwise, kept only when
        // mask has neither 16 nor 32.
        if ((mask and 0x30) == 0) {
            dirty = dirty or (if (composer.d(index)) 32 else 16)
        }
        // 0x93 is 147, so equality with 146 needs 0x02, 0x10 and 0x80 set and 0x01 clear.
        if ((dirty and 0x93) == 146 && composer.B()) {
            composer.Q()
        } else {
            // index must lie within items, or this throws IndexOutOfBoundsException.
            val item = items[index]
            composer.W(-297959265)
            // Box node around the row
            val measurePolicy = t.o_2.e(Z.b_2.d, false)
            val keyHash = composer.P
            val locals = composer.m()
            val boxModifier = Z.a_2.c(composer, modifier)
            val factory = y0.j_2.b
            composer.a0()
            if (composer.O_3) {
                composer.l(factory)
            } else {
                composer.j0()
            }
            N.d_2.Z(composer, measurePolicy, y0.j_2.f)
            N.d_2.Z(composer, locals, y0.j_2.e)
            val setKeyHash = y0.j_2.g
            if (composer.O_3 || composer.L() != keyHash) {
                m.c_2.j(keyHash, composer, keyHash, setKeyHash)
            }
            N.d_2.Z(composer, boxModifier, y0.j_2.d)

            val listCityThumbnail = item.listCityThumbnail
            val coverUrl: Any?
            if (listCityThumbnail != null) {
                // The city thumbnail wins. The item's own coverUrl is used when there is no
                // thumbnail or urlFor returns null.
                coverUrl = viewModel.cityPhotos.urlFor(listCityThumbnail, ElnoTraKind.THUMB) ?: item.coverUrl
            } else {
                coverUrl = item.coverUrl
            }
            // Editing is offered only while isBusy() and getPending() both return null.
            val canEdit = viewModel.isBusy() == null && viewModel.getPending() == null
            ListItemRow(
                item,
                coverUrl,
                flags,
                canEdit,
                ItemEventAction(item, content, 1),
                ListItemAction(viewModel, item, 2),
                ListItemAction(viewModel, item, 3),
                viewModel::retireListPresentation,
                composer,
                XpCanvasListItem.`$stable` or 0x40,
            )
            composer.p(true)
            composer.p(false)
        }
    }
}

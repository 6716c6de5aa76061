/*
 * Runs seven two-argument slot bodies behind one invoke, with kind choosing which runs. Kinds 0 to
 * 4 take a Composer first and changed flags second: kind 0 lays out a row with the
 * Outlined.Download vector and a weighted column of two texts and a progress indicator, kinds 1, 2
 * and 4 pass icons to Icon, and kind 3 passes one string to Text. Kind 5 flattens a TripUiState
 * into a list of plain values, and kind 6, made through the one-argument constructor, forwards to
 * renderWebsiteUpdateCheck. The two vectors built here are cached in static fields after their
 * first build.
 */
package app.trip.ui2

import androidx.compose.foundation.layout.LayoutWeightElement
import androidx.compose.foundation.layout.c_2
import androidx.compose.foundation.layout.d_2
import app.ledger.ui2.personIcon
import app.ledger.ui2.renderWebsiteUpdateCheck
import app.trip.ui.AppTextStyle
import app.trip.ui.AppTypography
import app.trip.ui.CircularProgressIndicator
import app.trip.ui.Icon
import app.trip.ui.LocalAppTheme
import app.trip.ui.LocalTypography
import app.trip.ui.Text
import app.ui.callbacks.ComposeRuntime
import app.ui.callbacks.Composer
import app.ui.core.Alignment
import app.ui.core.ComposedModifiers
import app.ui.core.Modifier
import app.ui.draw.PathBuilders
import app.ui.graphics.Colors
import app.ui.graphics.SolidFill
import app.ui.helpers.ComposeHelpers
import app.ui.icons.FilledIcons
import app.ui.layout.Arrangements
import app.ui.layout.ColumnLayout
import app.ui.layout.RowLayout
import app.ui.layout.Spacers
import app.ui.node.NodeOps
import app.ui.path.PathCommands
import app.ui.res.AppResources
import app.ui.support.directionsCarIcon
import font.FontWeight
import app.ui.vector.CloseNode
import app.ui.vector.CurveNode
import app.ui.vector.MoveNode
import app.ui.vector.PathDefaults
import app.ui.vector.RelativeCurveNode
import app.ui.vector.RelativeVerticalLineNode
import app.ui.vector.VectorBuilder
import app.ui.vector.VerticalLineNode
import kotlin.jvm.internal.Lambda

/** Merged two-argument lambda bodies; [kind] selects which one runs. */
class ScreenSlotLambda(arity: Int, val kind: Int) : Lambda<Any?>(arity), Function2<Any?, Any?, Any?> {

    /** Restart lambda for the website update check; the argument is not used. */
    @Suppress("UNUSED_PARAMETER")
    constructor(changed: Int) : this(2, 6)

    /**
     * Every branch except kind 5 casts first to Composer, so a non-Composer there throws
     * ClassCastException; kind 5 ignores first and casts second to TripUiState. Kind 5 returns its
     * list directly, while all other branches fall through to the Unit return at the end.
     */
    override fun invoke(first: Any?, second: Any?): Any? {
        when (kind) {
            0 -> {
                val composer: Composer = first as Composer
                // Kinds 0 to 4 use mask 0xb: flags 2 give 2, and only then is B() checked, with
                // Q() called instead of the body when it is true; flags 3 give 3, so the body
                // always runs.
                if (((second as Number).toInt() and 0xb) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    val paddedModifier = c_2.j(Modifier, 16f)
                    val centerVertically = Alignment.n
                    // The row's measure policy, key hash P, locals and materialized modifier are
                    // all read from the composer before a0() is called, then written to the node
                    // in a fixed order below.
                    val rowPolicy = RowLayout.measurePolicy(Arrangements.start, centerVertically, composer, 48)
                    val rowKeyHash = composer.P
                    val rowLocals = composer.m()
                    val rowModifier = ComposedModifiers.materialize(composer, paddedModifier)
                    val createNode = NodeOps.create
                    composer.a0()
                    // The node factory is passed to l() only when O_3 is true; otherwise j0() is
                    // called, and both paths then run the same setters.
                    if (composer.O_3) {
                        composer.l(createNode)
                    } else {
                        composer.j0()
                    }
                    val setMeasurePolicy = NodeOps.setMeasurePolicy
                    ComposeRuntime.set(composer, rowPolicy, setMeasurePolicy)
                    val setLocals = NodeOps.setLocals
                    ComposeRuntime.set(composer, rowLocals, setLocals)
                    val setKeyHash = NodeOps.setKeyHash
                    // The key hash setter runs when O_3 is true or when L() differs from the hash
                    // read above; with O_3 false and an equal hash it is skipped.
                    if (composer.O_3 || composer.L() != rowKeyHash) {
                        ComposeHelpers.applyKeyHash(rowKeyHash, composer, rowKeyHash, setKeyHash)
                    }
                    val setModifier = NodeOps.setModifier
                    ComposeRuntime.set(composer, rowModifier, setModifier)

                    // The vector is built only while AppResources.downloadIcon is null and is
                    // stored back there, so later runs reuse it; it is made of three closed
                    // subpaths with one black solid fill.
                    var download = AppResources.downloadIcon
                    if (download == null) {
                        val builder = VectorBuilder("Outlined.Download", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                        val fillType = PathDefaults.fillType
                        val fill = SolidFill(Colors.black)
                        val path = PathCommands(5)
                        path.moveTo(19.0f, 9.0f)
                        path.horizontalLineToRelative(-4.0f)
                        path.lineTo(15.0f, 3.0f)
                        path.lineTo(9.0f, 3.0f)
                        path.verticalLineToRelative(6.0f)
                        path.lineTo(5.0f, 9.0f)
                        path.lineToRelative(7.0f, 7.0f)
                        path.lineToRelative(7.0f, -7.0f)
                        path.close()
                        path.moveTo(11.0f, 11.0f)
                        path.lineTo(11.0f, 5.0f)
                        path.horizontalLineToRelative(2.0f)
                        path.verticalLineToRelative(6.0f)
                        path.horizontalLineToRelative(1.17f)
                        path.lineTo(12.0f, 13.17f)
                        path.lineTo(9.83f, 11.0f)
                        path.lineTo(11.0f, 11.0f)
                        path.close()
                        path.moveTo(5.0f, 18.0f)
                        path.horizontalLineToRelative(14.0f)
                        path.verticalLineToRelative(2.0f)
                        path.lineTo(5.0f, 20.0f)
                        path.close()
                        VectorBuilder.addPath(builder, path.nodes, fill)
                        download = builder.build()
                        AppResources.downloadIcon = download
                    }
                    // The icon tint is the color of the AppTextStyle read through LocalAppTheme;
                    // the cast throws if that local holds another type.
                    Icon(download, null, null, (composer.k(LocalAppTheme) as AppTextStyle).color, composer, 48, 4)
                    // A 12-unit spacer separates the icon from the text column.
                    Spacers.spacer(composer, d_2.r(Modifier, 12f))

                    // The weight is the constant 1.0, so this check does not throw here; it
                    // rejects only weights of zero or less.
                    if (!(1.0f > 0.0)) {
                        val message = ComposeHelpers.concat("invalid weight ", 1.0f, "; must be greater than zero")
                        throw IllegalArgumentException(message)
                    }
                    // Weights above Float.MAX_VALUE are clamped to it, so 1.0 passes unchanged;
                    // fill is set to true.
                    val weight = LayoutWeightElement(if (!(1.0f > Float.MAX_VALUE)) 1.0f else Float.MAX_VALUE, true)
                    // The column repeats the row's node sequence with the same createNode and
                    // setter objects, and its modifier is the weight element, so it takes the
                    // width left in the row beside the icon and spacer.
                    val columnPolicy = ColumnLayout.measurePolicy(Arrangements.top, Alignment.p, composer, 0)
                    val columnKeyHash = composer.P
                    val columnLocals = composer.m()
                    val columnModifier = ComposedModifiers.materialize(composer, weight)
                    composer.a0()
                    if (composer.O_3) {
                        composer.l(createNode)
                    } else {
                        composer.j0()
                    }
                    ComposeRuntime.set(composer, columnPolicy, setMeasurePolicy)
                    ComposeRuntime.set(composer, columnLocals, setLocals)
                    if (composer.O_3 || composer.L() != columnKeyHash) {
                        ComposeHelpers.applyKeyHash(columnKeyHash, composer, columnKeyHash, setKeyHash)
                    }
                    ComposeRuntime.set(composer, columnModifier, setModifier)
                    // The first text is given FontWeight.h; the second is given the supporting
                    // style of the AppTypography read through LocalTypography.
                    Text(
                        AppResources.string(2131624855, composer), null, 0L, 0L, FontWeight.h, 0L, null, 0L, 0,
                        false, 0, 0, null, null, composer, 196608, 0, 131038,
                    )
                    Text(
                        AppResources.string(2131624850, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0,
                        0, null, (composer.k(LocalTypography) as AppTypography).supporting, composer, 0, 0, 65534,
                    )
                    // An 8-unit spacer sits between the texts and the progress indicator.
                    Spacers.spacer(composer, d_2.f(Modifier, 8f))
                    CircularProgressIndicator(d_2.d(Modifier, 1.0f), 0L, 0L, 0, 0.0f, composer, 6)
                    // These two p(true) calls pair with the column's a0() and then the row's, so
                    // adding or removing a node start above needs a matching change here.
                    composer.p(true)
                    composer.p(true)
                }
            }

            1 -> {
                val composer: Composer = first as Composer
                if (((second as Number).toInt() and 0xb) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    // No vector is built for this kind; the icon comes from directionsCarIcon() on
                    // each run.
                    Icon(directionsCarIcon(), null, null, 0L, composer, 48, 12)
                }
            }

            2 -> {
                val composer: Composer = first as Composer
                if (((second as Number).toInt() and 0xb) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    // The vector is built only while FilledIcons.menuBook is null and is cached
                    // there; it holds four filled paths, the first from a PathBuilders path and
                    // the other three from node lists built by hand.
                    var menuBook = FilledIcons.menuBook
                    if (menuBook == null) {
                        val builder = VectorBuilder("Filled.MenuBook", 24.0f, 24.0f, 24.0f, 24.0f, 0L, 0, false, 96)
                        val fillType = PathDefaults.fillType
                        val black = Colors.black
                        val fill = SolidFill(black)
                        val path = PathBuilders.startAt(21.0f, 5.0f)
                        path.curveToRelative(-1.11f, -0.35f, -2.33f, -0.5f, -3.5f, -0.5f)
                        path.curveToRelative(-1.95f, 0.0f, -4.05f, 0.4f, -5.5f, 1.5f)
                        path.curveToRelative(-1.45f, -1.1f, -3.55f, -1.5f, -5.5f, -1.5f)
                        path.reflectiveCurveTo(2.45f, 4.9f, 1.0f, 6.0f)
                        path.verticalLineToRelative(14.65f)
                        path.curveToRelative(0.0f, 0.25f, 0.25f, 0.5f, 0.5f, 0.5f)
                        path.curveToRelative(0.1f, 0.0f, 0.15f, -0.05f, 0.25f, -0.05f)
                        path.curveTo(3.1f, 20.45f, 5.05f, 20.0f, 6.5f, 20.0f)
                        path.curveToRelative(1.95f, 0.0f, 4.05f, 0.4f, 5.5f, 1.5f)
                        path.curveToRelative(1.35f, -0.85f, 3.8f, -1.5f, 5.5f, -1.5f)
                        path.curveToRelative(1.65f, 0.0f, 3.35f, 0.3f, 4.75f, 1.05f)
                        path.curveToRelative(0.1f, 0.05f, 0.15f, 0.05f, 0.25f, 0.05f)
                        path.curveToRelative(0.25f, 0.0f, 0.5f, -0.25f, 0.5f, -0.5f)
                        path.verticalLineTo(6.0f)
                        path.curveTo(22.4f, 5.55f, 21.75f, 5.25f, 21.0f, 5.0f)
                        path.close()
                        path.moveTo(21.0f, 18.5f)
                        path.curveToRelative(-1.1f, -0.35f, -2.3f, -0.5f, -3.5f, -0.5f)
                        path.curveToRelative(-1.7f, 0.0f, -4.15f, 0.65f, -5.5f, 1.5f)
                        path.verticalLineTo(8.0f)
                        path.curveToRelative(1.35f, -0.85f, 3.8f, -1.5f, 5.5f, -1.5f)
                        path.curveToRelative(1.2f, 0.0f, 2.4f, 0.15f, 3.5f, 0.5f)
                        path.verticalLineTo(18.5f)
                        path.close()
                        VectorBuilder.addPath(builder, path.nodes, fill)

                        val firstFill = SolidFill(black)
                        val firstNodes = ArrayList<Any>(32)
                        firstNodes.add(MoveNode(17.5f, 10.5f))
                        firstNodes.add(RelativeCurveNode(0.88f, 0.0f, 1.73f, 0.09f, 2.5f, 0.26f))
                        firstNodes.add(VerticalLineNode(9.24f))
                        firstNodes.add(CurveNode(19.21f, 9.09f, 18.36f, 9.0f, 17.5f, 9.0f))
                        firstNodes.add(RelativeCurveNode(-1.7f, 0.0f, -3.24f, 0.29f, -4.5f, 0.83f))
                        firstNodes.add(RelativeVerticalLineNode(1.66f))
                        firstNodes.add(CurveNode(14.13f, 10.85f, 15.7f, 10.5f, 17.5f, 10.5f))
                        // The one CloseNode.instance ends all three node lists.
                        val close = CloseNode.instance
                        firstNodes.add(close)
                        VectorBuilder.addPath(builder, firstNodes, firstFill)

                        val secondFill = SolidFill(black)
                        val secondNodes = ArrayList<Any>(32)
                        secondNodes.add(MoveNode(13.0f, 12.49f))
                        secondNodes.add(RelativeVerticalLineNode(1.66f))
                        secondNodes.add(RelativeCurveNode(1.13f, -0.64f, 2.7f, -0.99f, 4.5f, -0.99f))
                        secondNodes.add(RelativeCurveNode(0.88f, 0.0f, 1.73f, 0.09f, 2.5f, 0.26f))
                        secondNodes.add(VerticalLineNode(11.9f))
                        secondNodes.add(RelativeCurveNode(-0.79f, -0.15f, -1.64f, -0.24f, -2.5f, -0.24f))
                        secondNodes.add(CurveNode(15.8f, 11.66f, 14.26f, 11.96f, 13.0f, 12.49f))
                        secondNodes.add(close)
                        VectorBuilder.addPath(builder, secondNodes, secondFill)

                        val thirdFill = SolidFill(black)
                        val thirdNodes = ArrayList<Any>(32)
                        thirdNodes.add(MoveNode(17.5f, 14.33f))
                        thirdNodes.add(RelativeCurveNode(-1.7f, 0.0f, -3.24f, 0.29f, -4.5f, 0.83f))
                        thirdNodes.add(RelativeVerticalLineNode(1.66f))
                        thirdNodes.add(RelativeCurveNode(1.13f, -0.64f, 2.7f, -0.99f, 4.5f, -0.99f))
                        thirdNodes.add(RelativeCurveNode(0.88f, 0.0f, 1.73f, 0.09f, 2.5f, 0.26f))
                        thirdNodes.add(RelativeVerticalLineNode(-1.52f))
                        thirdNodes.add(CurveNode(19.21f, 14.41f, 18.36f, 14.33f, 17.5f, 14.33f))
                        thirdNodes.add(close)
                        VectorBuilder.addPath(builder, thirdNodes, thirdFill)
                        menuBook = builder.build()
                        FilledIcons.menuBook = menuBook
                    }
                    Icon(menuBook, null, null, 0L, composer, 48, 12)
                }
            }

            3 -> {
                val composer: Composer = first as Composer
                if (((second as Number).toInt() and 0xb) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    // Kind 3 passes one string resource to Text with default arguments.
                    Text(
                        AppResources.string(2131624588, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0,
                        0, null, null, composer, 0, 0, 131070,
                    )
                }
            }

            4 -> {
                val composer: Composer = first as Composer
                if (((second as Number).toInt() and 0xb) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    // Kind 4 takes its icon from personIcon() on each run.
                    Icon(personIcon(), null, null, 0L, composer, 48, 12)
                }
            }

            5 -> {
                // Saves the UI state as a flat list
                val state = second as TripUiState
                // currentItem() may be null; each of its fields then falls back to an empty
                // string, 0L or false, so the list always has nine entries at the same positions.
                val item = state.currentItem()
                // For example, with no current item, null install progress and the dialog hidden,
                // the result is an empty kind name, 0L, two empty strings, false, false, 0L, false
                // and an empty download URL. Any reader of this list depends on these positions.
                return listOf(
                    item?.kind?.name ?: "",
                    item?.version?.versionCode ?: 0L,
                    item?.version?.versionName ?: "",
                    item?.version?.releaseNotes ?: "",
                    item?.shown ?: false,
                    item?.acknowledged ?: false,
                    state.installProgress.value ?: 0L,
                    state.versionDialogVisible.value,
                    item?.version?.downloadUrl ?: "",
                )
            }

            else -> {
                // Kind 6 and any other unlisted kind land here; second is ignored, and
                // renderWebsiteUpdateCheck gets the flags from ComposeRuntime.changedFlags(1)
                // rather than the ones passed in.
                val composer: Composer = first as Composer
                renderWebsiteUpdateCheck(ComposeRuntime.changedFlags(1), composer)
            }
        }
        return Unit
    }

    /**
     * Shared instances for kinds 0 to 5, all with arity 2; kind 6 has no shared instance and is
     * made only through the one-argument constructor.
     */
    companion object {
        val downloadSlot = ScreenSlotLambda(2, 0)
        val navIconSlot = ScreenSlotLambda(2, 1)
        val menuBookSlot = ScreenSlotLambda(2, 2)
        val labelSlot = ScreenSlotLambda(2, 3)
        val iconSlot = ScreenSlotLambda(2, 4)
        val uiStateSaver = ScreenSlotLambda(2, 5)
    }
}

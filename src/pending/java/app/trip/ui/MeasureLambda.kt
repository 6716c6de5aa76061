/*
 * Places measured children inside a placement scope. Two constructors fix the mode and decide how
 * the shared untyped fields are read. Mode 0 stores lists of placeables in `$mainMeasurables` and
 * `$badgeMeasurables` and a J.c4 in `$holder`. Mode 1 stores a single w0.X_2, a w0.I_2 and a t.p_2
 * in those same fields. Each branch casts the fields back to the types its constructor stored.
 */
package app.trip.ui

// Placement block: mode 0 centers two groups of placeables vertically with a gap between them,
// mode 1 places a single box child
class MeasureLambda : Function1<w0.W_2, Unit> {
    val `$mode`: Int
    val `$mainMeasurables`: Any?
    val `$measurer`: w0.L_2
    val `$holder`: Any?
    val `$width`: Int
    val `$badgeMeasurables`: Any?
    val `$maxHeight`: Int

    constructor(
        mainPlaceables: ArrayList<*>,
        measurer: w0.L_2,
        holder: J.c4,
        width: Int,
        badgePlaceables: ArrayList<*>,
        maxHeight: Int
    ) {
        `$mode` = 0
        `$mainMeasurables` = mainPlaceables
        `$measurer` = measurer
        `$holder` = holder
        `$width` = width
        `$badgeMeasurables` = badgePlaceables
        `$maxHeight` = maxHeight
    }

    constructor(
        placeable: w0.X_2,
        measurable: w0.I_2,
        measurer: w0.L_2,
        width: Int,
        maxHeight: Int,
        policy: t.p_2
    ) {
        `$mode` = 1
        `$mainMeasurables` = placeable
        `$badgeMeasurables` = measurable
        `$measurer` = measurer
        `$width` = width
        `$maxHeight` = maxHeight
        `$holder` = policy
    }

    override fun invoke(p1: w0.W_2) {
        when (`$mode`) {
            0 -> {
                val main = `$mainMeasurables` as ArrayList<*>
                val height = `$maxHeight`
                val mainCount = main.size
                for (index in 0 until mainCount) {
                    val placeable = main[index] as w0.X_2
                    // Centers each main child vertically at x 0. For example, with `$maxHeight`
                    // 100 and a child whose e is 40, y is (100 - 40) / 2 = 30; integer division
                    // rounds an odd remainder down.
                    w0.W_2.d(p1, placeable, 0, (height - placeable.e) / 2)
                }
                val startPadding = `$measurer`.m(J.d4_2.c)
                // The badge column starts at the sum of the two measured values plus either the
                // animated offset or `$width`.
                val gap = `$measurer`.m(J.j4_2.a) + startPadding
                // Uses the running animation value when present, else the measured width
                val animatable = (`$holder` as J.c4).b
                // When b is null the full `$width` is used. Otherwise the value of b.d() is
                // converted with toInt(), which truncates a fraction such as 37.8 to 37.
                val x = gap + (if (animatable != null) (animatable.d() as Number).toInt() else `$width`)
                val badges = `$badgeMeasurables` as ArrayList<*>
                val badgeCount = badges.size
                for (index in 0 until badgeCount) {
                    val placeable = badges[index] as w0.X_2
                    w0.W_2.d(p1, placeable, x, (height - placeable.e) / 2)
                }
            }
            else -> {
                val layoutDirection = `$measurer`.layoutDirection
                // In mode 1 the alignment is read from the t.p_2 policy, and t.o_2.b receives the
                // child, its measurable, the layout direction and both dimensions.
                val alignment = (`$holder` as t.p_2).a
                t.o_2.b(
                    p1,
                    `$mainMeasurables` as w0.X_2,
                    `$badgeMeasurables` as w0.I_2,
                    layoutDirection,
                    `$width`,
                    `$maxHeight`,
                    alignment
                )
            }
        }
    }
}

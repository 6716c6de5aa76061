package app.canvas

import J.V1_2
import J.k5

class PreviewComposables(
    private val kind: Int,
) : (N.p_2, Int) -> Unit {
    override fun invoke(composer: N.p_2, mask: Int) {
        when (kind) {
            0 -> {
                // For example, a mask of 2 or 6 matches because bit 2 lies outside 0xb, while a
                // mask of 3 or 10 does not.
                if ((mask and 0xb) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    V1_2.a(Z3.d_2.d0(), g4.b_2.i0(2131624670, composer), null, 0L, composer, 0, 12)
                }
            }

            1 -> {
                if ((mask and 0xb) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    k5.b(g4.b_2.i0(2131624701, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
                }
            }

            2 -> {
                if ((mask and 0xb) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    V1_2.a(Z3.d_2.d0(), g4.b_2.i0(2131624670, composer), null, 0L, composer, 0, 12)
                }
            }

            3 -> {
                if ((mask and 0xb) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    k5.b(g4.b_2.i0(2131624686, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
                }
            }

            4 -> {
                if ((mask and 0xb) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    k5.b(g4.b_2.i0(2131624836, composer), null, 0L, 0L, null, 0L, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
                }
            }

            5 -> {
                if ((mask and 0xb) == 2 && composer.B()) {
                    composer.Q()
                }
            }

            6 -> {
                if ((mask and 0xb) == 2 && composer.B()) {
                    composer.Q()
                } else {
                    // Unlike the other V1_2.a calls, this one passes null where a looked-up value
                    // goes and 48 rather than 0 as the first trailing int.
                    V1_2.a(a.a_2.z(), null, null, 0L, composer, 48, 12)
                }
            }

            else -> {
                if ((mask and 0xb) == 2 && composer.B()) {
                    composer.Q()
                }
            }
        }
    }

    /**
     * One shared instance exists per kind from 0 to 7, each exposed as a JVM static field.
     */
    companion object {
        @JvmField
        val previewHeader = PreviewComposables(0)

        @JvmField
        val previewEmpty = PreviewComposables(1)

        @JvmField
        val previewError = PreviewComposables(2)

        @JvmField
        val previewLoading = PreviewComposables(3)

        @JvmField
        val previewCard = PreviewComposables(4)

        @JvmField
        val previewDialog = PreviewComposables(5)

        @JvmField
        val previewSheet = PreviewComposables(6)

        @JvmField
        val previewFooter = PreviewComposables(7)
    }
}

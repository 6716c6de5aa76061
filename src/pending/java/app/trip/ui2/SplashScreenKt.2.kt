// Pending part of SplashScreenKt.kt: drawSplash's first draft of the poster's drawing (the poster
// filling the width, the avatar in its band, the label, the logo). The splash draws the poster with
// DayLayout kind 0 (src/main/java/app/trip/ui2/DayLayout.kt), the fuller draft of the same drawing.
package app.trip.ui2

import androidx.compose.runtime.Composable

@Composable
fun drawSplash() {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // The poster fills the width and keeps the bitmap's aspect ratio. A 1024x1024 bitmap
            // on a 1080px-wide canvas becomes 1080x1080.
            val posterSize = IntSize(size.width.toInt(), (size.width * background.height / background.width).toInt())
            // The poster is centred vertically. On a 1080x2400 canvas, posterTop = (2400 - 1080) /
            // 2 = 660. A poster taller than the canvas gets a negative top.
            val posterTop = ((size.height - posterSize.height) / 2f).toInt()
            drawImage(image = background, dstOffset = IntOffset(0, posterTop), dstSize = posterSize)
            val band = avatarBands[avatarId]
            // Band fractions scale with the poster, not the canvas. For example, x = 0.5 on a
            // 1080px poster is 540px.
            if (avatarBitmap != null && band != null) {
                drawImage(
                    image = avatarBitmap,
                    dstOffset = IntOffset(
                        (band.x * posterSize.width).toInt(),
                        posterTop + (band.y * posterSize.height).toInt(),
                    ),
                    dstSize = IntSize(
                        (band.width * posterSize.width).toInt(),
                        (band.height * posterSize.height).toInt(),
                    ),
                )
            } else {
                textPaint.textSize = 18.dp.toPx()
                textPaint.color = if (lightBand == TimeOfDay.NIGHT) android.graphics.Color.WHITE else android.graphics.Color.BLACK
                // The label is centred on the canvas, not the poster, and y is the text baseline.
                drawContext.canvas.nativeCanvas.drawText(paintLabel, size.width / 2f, size.height / 2f, textPaint)
            }
            drawImage(
                image = logoImage,
                topLeft = Offset((size.width - logoImage.width) / 2f, posterTop + 24.dp.toPx()),
            )
        }
}

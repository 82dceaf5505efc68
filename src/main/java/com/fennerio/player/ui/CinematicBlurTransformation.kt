/*
 * Produces a blurred, shrunken copy of an image loaded by Glide. The source is drawn into a pooled
 * ARGB_8888 bitmap no wider than maxWidth, and that bitmap is then blurred in place by a two-pass
 * box blur, first along rows and then along columns. The disk cache key, equals and hashCode are
 * all built from radius and maxWidth, so Glide treats instances with the same pair as the same
 * transformation.
 */
package com.fennerio.player.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest
import kotlin.math.min

class CinematicBlurTransformation(
    private val radius: Int = 18,
    private val maxWidth: Int = 220
) : BitmapTransformation() {
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Both parameters are part of the key text, so changing either one stores a separate
        // cached result.
        messageDigest.update("fennerio-cinematic-blur-$radius-$maxWidth".toByteArray(Key.CHARSET))
    }

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        // The scale is capped at 1, so images are only ever shrunk. For example, a 1080x1920
        // source with maxWidth 220 gives a scale of about 0.2037 and a 220x391 result. maxOf(1, …)
        // keeps a zero-width source from dividing by zero.
        val scale = min(1f, maxWidth.toFloat() / maxOf(1, toTransform.width))
        val scaledWidth = maxOf(1, (toTransform.width * scale).toInt())
        val scaledHeight = maxOf(1, (toTransform.height * scale).toInt())
        val scaled = pool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888)

        Canvas(scaled).drawBitmap(
            toTransform,
            null,
            Rect(0, 0, scaledWidth, scaledHeight),
            Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        )
        // The radius is clamped to 1..25 here. The blur writes over the pooled bitmap and returns
        // that same object.
        return scaled.stackBlur(radius.coerceIn(1, 25))
    }

    override fun equals(other: Any?): Boolean {
        return other is CinematicBlurTransformation &&
            other.radius == radius &&
            other.maxWidth == maxWidth
    }

    /**
     * Uses the same two fields as equals, so equal instances always produce equal hashes.
     */
    override fun hashCode(): Int = radius * 31 + maxWidth

    // Two-pass sliding-window box blur: rows into temp, then columns back into pixels.
    private fun Bitmap.stackBlur(radius: Int): Bitmap {
        val width = width
        val height = height
        val totalPixels = width * height
        val pixels = IntArray(totalPixels)
        getPixels(pixels, 0, width, 0, 0, width, height)
        val temp = IntArray(totalPixels)
        // Each output channel is the mean of divisor samples; radius 18 averages 37 pixels.
        val divisor = radius * 2 + 1

        for (y in 0 until height) {
            var rr = 0
            var rg = 0
            var rb = 0
            var ra = 0
            for (x in -radius..radius) {
                // Positions outside the row are clamped to the edge pixel, so the window always
                // holds exactly divisor samples.
                val color = pixels[y * width + x.coerceIn(0, width - 1)]
                // ushr keeps alpha unsigned; shr would sign-extend it into a negative value when
                // alpha is 128 or more.
                ra += color ushr 24
                rr += color shr 16 and 0xff
                rg += color shr 8 and 0xff
                rb += color and 0xff
            }

            for (x in 0 until width) {
                temp[y * width + x] =
                    (ra / divisor shl 24) or
                    (rr / divisor shl 16) or
                    (rg / divisor shl 8) or
                    (rb / divisor)
                // Once pixel x is written, the sample at x-radius is removed and the one at
                // x+radius+1 is added. The window then covers x+1 at constant cost per pixel.
                val outgoing = pixels[y * width + (x - radius).coerceIn(0, width - 1)]
                val incoming = pixels[y * width + (x + radius + 1).coerceIn(0, width - 1)]
                ra += (incoming ushr 24) - (outgoing ushr 24)
                rr += (incoming shr 16 and 0xff) - (outgoing shr 16 and 0xff)
                rg += (incoming shr 8 and 0xff) - (outgoing shr 8 and 0xff)
                rb += (incoming and 0xff) - (outgoing and 0xff)
            }
        }

        // The column pass reads the row-blurred temp and writes into pixels, so the final result
        // combines both passes.
        for (x in 0 until width) {
            var rr = 0
            var rg = 0
            var rb = 0
            var ra = 0
            for (y in -radius..radius) {
                val color = temp[y.coerceIn(0, height - 1) * width + x]
                ra += color ushr 24
                rr += color shr 16 and 0xff
                rg += color shr 8 and 0xff
                rb += color and 0xff
            }

            for (y in 0 until height) {
                pixels[y * width + x] =
                    (ra / divisor shl 24) or
                    (rr / divisor shl 16) or
                    (rg / divisor shl 8) or
                    (rb / divisor)
                val outgoing = temp[(y - radius).coerceIn(0, height - 1) * width + x]
                val incoming = temp[(y + radius + 1).coerceIn(0, height - 1) * width + x]
                ra += (incoming ushr 24) - (outgoing ushr 24)
                rr += (incoming shr 16 and 0xff) - (outgoing shr 16 and 0xff)
                rg += (incoming shr 8 and 0xff) - (outgoing shr 8 and 0xff)
                rb += (incoming and 0xff) - (outgoing and 0xff)
            }
        }

        // Copies the blurred values back into this bitmap, which the method then returns.
        setPixels(pixels, 0, width, 0, 0, width, height)
        return this
    }
}

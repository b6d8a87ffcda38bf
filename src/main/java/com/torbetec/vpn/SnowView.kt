/*
 * Draws 100 white circles that fall down the view and drift sideways, and redraws every frame.
 * Flakes get random positions whenever the size changes. A flake that passes the bottom edge
 * restarts at the top with a new x and seed.
 */
package com.torbetec.vpn

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import kotlin.random.Random

class SnowView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val particles = ArrayList<Snowflake>()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
    }
    private var time = 0f

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w == 0 || h == 0) return
        particles.clear()
        for (i in 0 until 100) {
            val flake = Snowflake()
            flake.x = Random.nextFloat() * w
            flake.y = Random.nextFloat() * h
            // Radius runs from 3 to 7, fall speed from 2 to 5 pixels per frame, and sideways
            // amplitude from 0.5 to 2.
            flake.size = Random.nextInt(5) + 3f
            flake.speed = Random.nextFloat() * 3 + 2
            flake.amplitude = Random.nextFloat() * 1.5f + 0.5f
            flake.seed = Random.nextFloat()
            particles.add(flake)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        time += 0.002f
        for (p in particles) {
            canvas.drawCircle(p.x, p.y, p.size, paint)
            p.y += p.speed
            val t = p.seed * 31 + time
            // For non-negative t this is the fractional part of t shifted into [-0.5, 0.5), so
            // each frame drifts at most half the amplitude either way.
            val wave = t % 1f - 0.5f
            p.x += wave * p.amplitude
            if (p.y > height) {
                p.y = 0f
                p.x = Random.nextFloat() * width
                p.seed = Random.nextFloat()
            }
        }
        invalidate()
    }
}

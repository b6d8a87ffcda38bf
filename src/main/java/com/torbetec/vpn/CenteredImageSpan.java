/*
 * Inline text span that draws a `Drawable` at its intrinsic size, centred vertically on the text's
 * midline rather than sitting on the baseline. `getSize` reserves exactly the drawable's width,
 * and `draw` places it using the paint's font metrics.
 */
package com.torbetec.vpn;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

public class CenteredImageSpan extends ReplacementSpan {
    private final Drawable drawable;

    public CenteredImageSpan(Drawable drawable) {
        this.drawable = drawable;
        // Set the desired size
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Rect bounds = drawable.getBounds();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // For example, with baseline y=100, ascent=-30 and descent=10, the text midline is
        // 100+(-20)/2=90. A 20px-tall drawable then gets transY=80, spanning 80–100 centred on 90.
        int transY = y + (fm.descent + fm.ascent) / 2 - bounds.height() / 2; // Center vertically
        // Saving and restoring the canvas keeps the translation from shifting later drawing on the
        // same canvas.
        canvas.save();
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // `fm` is left untouched, so the line height stays that of the font even when the drawable
        // is taller.
        return drawable.getBounds().width(); // Width of the image
    }
}

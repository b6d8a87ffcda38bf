/*
 * A text span that replaces its characters with a drawable at its intrinsic size. It reports the
 * drawable's width as the span's width and draws it vertically centred on the text line.
 */
package com.torbetec.vpn;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

public final class DrawableSpan extends ReplacementSpan {
    public final Drawable icon;

    public DrawableSpan(Drawable drawable) {
        this.icon = drawable;
        // The bounds are fixed here, and both getSize and draw read them, so changing the bounds
        // later changes both.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    // Draws the icon vertically centred on the text line.
    @Override
    public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = this.icon;
        int height = drawable.getBounds().height();
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // The text's vertical centre is the baseline y plus half of ascent (negative) plus
        // descent. Subtracting half the icon height puts the icon's top there. For example, with
        // ascent -20, descent 6, y 100 and height 24: (6-20)/2 + 100 - 12 = 81.
        int translateY = ((fontMetricsInt.descent + fontMetricsInt.ascent) / 2) + y - (height / 2);
        // save and restore keep the translate from affecting later drawing on the same canvas.
        canvas.save();
        canvas.translate(x, translateY);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public final int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        // The font metrics are left unchanged, so a tall icon does not make the line taller.
        return this.icon.getBounds().width();
    }
}

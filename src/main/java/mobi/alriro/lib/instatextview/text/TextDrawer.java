/*
 * Renders a text label into a new bitmap sized to fit it: a translucent dark rounded plate, an
 * optional white dot, then white text. Padding, dot size and text size are fixed in pixels from dp
 * at construction, while the text and the dot flag can change later and only affect the next
 * createBitmap call.
 */
package mobi.alriro.lib.instatextview.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import mobi.alriro.lib.sysutillib.ScreenInfoUtil;

/**
 * A text with its typeface, drawn as a label: white text on a dark rounded plate, optionally with a
 * white dot before the text.
 */
public class TextDrawer {

    private String text;
    private boolean addWhiteDot;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint platePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float padding;
    private final float dotRadius;

    public TextDrawer(Context context, String text, Typeface typeface) {
        this.text = text;
        padding = ScreenInfoUtil.dip2px(context, 10);
        dotRadius = ScreenInfoUtil.dip2px(context, 4);
        textPaint.setTextSize(ScreenInfoUtil.dip2px(context, 20));
        textPaint.setTypeface(typeface);
        textPaint.setColor(Color.WHITE);
        platePaint.setColor(0x99000000);
        dotPaint.setColor(Color.WHITE);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setAddWhiteDot(boolean addWhiteDot) {
        this.addWhiteDot = addWhiteDot;
    }

    /** A new bitmap of the label, just big enough for it. */
    public Bitmap createBitmap() {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        // With the dot, the text starts after the left padding, the dot's diameter and half a
        // padding of gap; at density 1 that is 15 + 8 = 23 px instead of 10.
        float textLeft = addWhiteDot ? padding * 1.5f + dotRadius * 2 : padding;
        // Padding goes on both sides; at density 1 with a dot and text 100 px wide, the width is
        // ceil(23 + 100 + 10) = 133.
        int width = (int) Math.ceil(textLeft + textPaint.measureText(text) + padding);
        int height = (int) Math.ceil(textHeight + padding);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The corner radius is a quarter of the height, so the plate's ends round off in
        // proportion to its size.
        float corner = height / 4f;
        canvas.drawRoundRect(new RectF(0, 0, width, height), corner, corner, platePaint);
        if (addWhiteDot) {
            // The dot's centre lies one radius inside the padding, so its left edge sits on the
            // padding line.
            canvas.drawCircle(padding + dotRadius, height / 2f, dotRadius, dotPaint);
        }
        // A baseline of padding/2 minus ascent puts the text's top half a padding below the
        // plate's top, centring it vertically.
        canvas.drawText(text, textLeft, padding / 2 - metrics.ascent, textPaint);
        return bitmap;
    }
}

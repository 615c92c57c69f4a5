/*
 * Stand-in for the danmaku (bullet comment) library DanmakuFlameMaster 0.3.x, which no registry
 * here serves: the members that the live SDK calls, drawn plainly by DanmakuView.
 */
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

/** Measures a danmaku and draws it: background, stroke (in the stroked style), then the text. */
public class SpannedCacheStuffer {

    /** The text's width and height with the padding on each side. */
    public void measure(BaseDanmaku danmaku, TextPaint paint) {
        String text = String.valueOf(danmaku.text);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        danmaku.paintWidth = paint.measureText(text) + 2 * danmaku.padding;
        danmaku.paintHeight = metrics.descent - metrics.ascent + 2 * danmaku.padding;
    }

    public void drawBackground(BaseDanmaku danmaku, Canvas canvas, float left, float top) {
    }

    /** The outline of the text, in the stroke's colour (the shadow colour). */
    public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
        Paint stroke = new Paint(paint);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(3);
        stroke.setColor(danmaku.textShadowColor);
        canvas.drawText(lineText, left, top, stroke);
    }

    public void draw(BaseDanmaku danmaku, Canvas canvas, float left, float top, TextPaint paint, boolean stroked) {
        drawBackground(danmaku, canvas, left, top);
        String text = String.valueOf(danmaku.text);
        float x = left + danmaku.padding;
        float y = top + danmaku.padding - paint.getFontMetrics().ascent;
        if (stroked) {
            drawStroke(danmaku, text, canvas, x, y, paint);
        }
        canvas.drawText(text, x, y, paint);
    }
}

/*
 * Stand-in for the circle progress library's view (stubs/): draws the value as an arc of its
 * maximum with the value, or the set text, in the middle. The setters may be called from any
 * thread; the view redraws on its own.
 */
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private volatile float maxValue = 100, value;
    private volatile float textScale = 1;
    private volatile String text = "";
    private volatile TextMode textMode = TextMode.TEXT;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setColor(Color.parseColor("#303f9f"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.parseColor("#303f9f"));
    }

    public void setText(String text) {
        this.text = text;
        postInvalidate();
    }

    /** The view takes no touches, so seek mode stays off whatever is asked. */
    public void setSeekModeEnabled(boolean seekModeEnabled) {
    }

    public void setTextMode(TextMode textMode) {
        this.textMode = textMode;
        postInvalidate();
    }

    public void setTextScale(float textScale) {
        this.textScale = textScale;
        postInvalidate();
    }

    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        postInvalidate();
    }

    public void setValue(float value) {
        this.value = value;
        postInvalidate();
    }

    /** Goes to the value at once: the stand-in does not animate. */
    public void setValueAnimated(float value) {
        setValue(value);
    }

    public void setBarColor(int color) {
        barPaint.setColor(color);
        postInvalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        barPaint.setStrokeWidth(stroke);
        arcBounds.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        float sweep = maxValue > 0 ? 360 * value / maxValue : 0;
        canvas.drawArc(arcBounds, -90, sweep, false, barPaint);
        textPaint.setTextSize(size / 2 * textScale);
        String shown = textMode == TextMode.VALUE ? String.valueOf((int) value) : text;
        canvas.drawText(shown, size / 2, size / 2 - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}

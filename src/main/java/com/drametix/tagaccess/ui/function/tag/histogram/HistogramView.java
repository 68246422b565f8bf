package com.drametix.tagaccess.ui.function.tag.histogram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a HistogramData as a row of bars rising from left to right. The bars up to the data's
 * value are lit, the rest stay grey, and the data's text is written above them.
 */
public class HistogramView extends View {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private HistogramData data;

    public HistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(HistogramData data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getLevels() <= 0) {
            return;
        }
        int levels = data.getLevels();
        float textHeight = textPaint.getTextSize() * 1.5f;
        float left = getPaddingLeft();
        float bottom = getHeight() - getPaddingBottom();
        float barSpace = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) levels;
        float maxHeight = bottom - getPaddingTop() - textHeight;

        for (int i = 0; i < levels; i++) {
            // weak levels green, middle ones orange, strong ones red
            if (i < data.getValue()) {
                barPaint.setColor(i < levels / 3 ? Color.rgb(76, 175, 80) : i < levels * 2 / 3 ? Color.rgb(255, 152, 0) : Color.rgb(244, 67, 54));
            } else {
                barPaint.setColor(Color.LTGRAY);
            }
            float barLeft = left + i * barSpace + barSpace * 0.1f;
            float barTop = bottom - maxHeight * (i + 1) / levels;
            canvas.drawRect(barLeft, barTop, barLeft + barSpace * 0.8f, bottom, barPaint);
        }
        if (data.getText() != null) {
            canvas.drawText(data.getText(), getWidth() / 2f, getPaddingTop() + textPaint.getTextSize(), textPaint);
        }
    }
}

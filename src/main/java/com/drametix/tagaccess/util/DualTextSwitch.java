/*
 * A Switch that also paints its own ON and OFF labels over the standard drawing, with OFF centred
 * in the left half and ON in the right half. The label strings and text size live in a private
 * Paint. Each setter changes that Paint or a string and then calls invalidate to repaint.
 */
package com.drametix.tagaccess.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Switch;

public class DualTextSwitch extends Switch {
    private Paint paint;
    private String textOn = "ON";
    private String textOff = "OFF";
    private int savedIndex = -1;

    public DualTextSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK); // 設置文字顏色

        // Converts 14 sp to pixels for the current display and truncates to int; at a scale of 2
        // this gives 28 px.
        int textSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The labels are drawn after the standard switch, so they sit on top of the track and
        // thumb. Each label is centred on a quarter of the width: at width 200 with a 30 px label,
        // OFF starts at 50 − 15 = 35 and ON at 150 − 15 = 135. Subtracting half of ascent plus
        // descent from half the height centres the text vertically.
        super.onDraw(canvas);

        // 計算 "OFF" 文字的位置（左側）
        float xOff = (getWidth() / 4) - (paint.measureText(textOff) / 2);
        // 計算 "ON" 文字的位置（右側）
        float xOn = (3 * getWidth() / 4) - (paint.measureText(textOn) / 2);
        // 計算文字的垂直位置
        float y = (getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2);

        // 右側 "ON" 文字
        canvas.drawText(textOn, xOn, y, paint);
        // 左側 "OFF" 文字
        canvas.drawText(textOff, xOff, y, paint);
    }

    // setter 用來設置 "OFF" 文字
    public void setTextOff(String textOff) {
        this.textOff = textOff;
        invalidate(); // 重新繪製
    }

    // setter 用來設置 "ON" 文字
    public void setTextOn(String textOn) {
        this.textOn = textOn;
        invalidate(); // 重新繪製
    }

    // 設置文字大小
    @Override
    public void setTextSize(int unit, float size) {
        // Overrides the TextView version without calling it, so only the painted labels change
        // size. The size is converted from the given unit and truncated to whole pixels.
        int textSize = (int) TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
        paint.setTextSize(textSize);
        invalidate(); // 重新繪製
    }
}

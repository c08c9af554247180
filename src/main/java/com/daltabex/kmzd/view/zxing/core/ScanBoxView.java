package com.daltabex.kmzd.view.zxing.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The scan box over the camera preview, with the tip text under it.
 */
public class ScanBoxView extends TextView {
    private final Paint mPaint = new Paint();
    boolean mOnlyDecodeScanBoxArea;

    public ScanBoxView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        setPadding(0, 0, 0, 120);
        setTextColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(6);
        mPaint.setColor(Color.GREEN);
        setVisibility(INVISIBLE);
    }

    /**
     * The box: a centred square of two thirds of the shorter side, in the view or in a frame.
     */
    static Rect boxRect(int width, int height) {
        int side = Math.min(width, height) * 2 / 3;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(boxRect(getWidth(), getHeight()), mPaint);
    }

    public void setOnlyDecodeScanBoxArea(boolean onlyDecodeScanBoxArea) {
        mOnlyDecodeScanBoxArea = onlyDecodeScanBoxArea;
    }

    public String getTipText() {
        return getText().toString();
    }

    public void setTipText(String tipText) {
        setText(tipText);
    }
}

package com.daltabex.kmzd.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A single line whose text size fills the view's height.
 */
public class FitHeightTextView extends TextView {
    private float mTrySize;

    public FitHeightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int available = h - getPaddingTop() - getPaddingBottom();
        Paint.FontMetrics fm = getPaint().getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        if (available > 0 && lineHeight > 0) {
            // The line height grows with the text size, so one ratio fits it.
            setTextHeight(getTextSize() * available / lineHeight);
        }
    }

    public float getTrySize() {
        return mTrySize;
    }

    public void setTextHeight(float size) {
        mTrySize = size;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}

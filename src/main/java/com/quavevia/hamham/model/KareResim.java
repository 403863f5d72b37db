/*
 * Image view that is always exactly as tall as it is wide; the meal screens use it for photos and
 * as a tap target.
 */
package com.quavevia.hamham.model;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

// Yüksekliği genişliğine eşit tutulan resim
public class KareResim extends AppCompatImageView {

    public KareResim(Context context) {
        super(context);
    }

    public KareResim(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KareResim(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measurement runs first so the width follows the layout constraints. The
        // height spec is then ignored, so a view 320 px wide becomes 320x320.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        setMeasuredDimension(width, width);
    }
}

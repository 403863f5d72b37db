// Stand-in for the HorizontalNumberPicker library (com.hrules.horizontalnumberpicker): a "-" button,
// the current value and a "+" button in a row; the value stays between 1 and 99 and starts at 1.
package com.hrules.horizontalnumberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class HorizontalNumberPicker extends LinearLayout {
    private static final int MIN_VALUE = 1;
    private static final int MAX_VALUE = 99;

    private int value = MIN_VALUE;
    private final TextView textValue;

    public HorizontalNumberPicker(Context context) {
        this(context, null);
    }

    public HorizontalNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        Button buttonMinus = new Button(context);
        buttonMinus.setText("-");
        textValue = new TextView(context);
        textValue.setGravity(Gravity.CENTER);
        textValue.setMinEms(2);
        Button buttonPlus = new Button(context);
        buttonPlus.setText("+");

        addView(buttonMinus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(textValue, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(buttonPlus, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        buttonMinus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setValue(value - 1);
            }
        });
        buttonPlus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setValue(value + 1);
            }
        });
        setValue(MIN_VALUE);
    }

    public int getValue() {
        return value;
    }

    /**
     * setValue is private in this stub, so other code can only read the value or change it with
     * the buttons. The library's picker lets callers set the value and its limits.
     */
    private void setValue(int newValue) {
        value = Math.max(MIN_VALUE, Math.min(MAX_VALUE, newValue));
        textValue.setText(String.valueOf(value));
    }
}

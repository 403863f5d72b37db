// Stand-in for the MaskedEditText library (com.github.pinball83.maskededittext): an EditText that keeps
// its digits in the phone mask "(###) ### ## ##". getText() holds the masked text, e.g. "(532) 123 45 67";
// setMaskedText takes the bare digits.
package com.github.pinball83.maskededittext;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

public class MaskedEditText extends AppCompatEditText {
    /**
     * The mask and its '#' placeholder are fixed here, and attrs are passed on unread. The library
     * instead takes its mask and the masked symbol from XML attributes (app:mask,
     * app:notMaskedSymbol).
     */
    private static final String MASK = "(###) ### ## ##";
    private static final char PLACEHOLDER = '#';

    private boolean formatting;

    public MaskedEditText(Context context) {
        this(context, null);
    }

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_PHONE);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (formatting) {
                    return;
                }
                String masked = format(s.toString());
                if (!masked.equals(s.toString())) {
                    formatting = true;
                    s.replace(0, s.length(), masked);
                    formatting = false;
                    setSelection(s.length());
                }
            }
        });
    }

    public void setMaskedText(String digits) {
        setText(format(digits == null ? "" : digits));
        setSelection(getText().length());
    }

    // Places the digits of text into the mask; literals are written only up to the last digit.
    private static String format(String text) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) {
                digits.append(text.charAt(i));
            }
        }
        StringBuilder out = new StringBuilder();
        int d = 0;
        for (int i = 0; i < MASK.length() && d < digits.length(); i++) {
            char m = MASK.charAt(i);
            if (m == PLACEHOLDER) {
                out.append(digits.charAt(d++));
            } else {
                out.append(m);
            }
        }
        return out.toString();
    }
}

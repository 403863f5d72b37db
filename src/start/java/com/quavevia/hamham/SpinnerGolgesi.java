// Host configuration, not part of the app: named under shadows= in
// src/test/resources/robolectric.properties, so the tests and the start both get it. On a phone,
// Spinner.setSelection only records the position, and the listener hears of it once, after
// layout. Robolectric's ShadowAbsSpinner also calls the listener at once, after the real method,
// so each selection would be heard twice; this shadow leaves only the real method.
package com.quavevia.hamham;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Filter;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAbsSpinner;

@Implements(AbsSpinner.class)
public class SpinnerGolgesi extends ShadowAbsSpinner {

    @Filter(order = Filter.Order.AFTER)
    @Override
    protected void setSelection(int position) {
    }
}

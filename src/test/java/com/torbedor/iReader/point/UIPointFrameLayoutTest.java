/*
 * Checks the count badge. A positive count shows the view with the number, a count above 99 shows
 * the text given to `setMoreShowing`, and a count of zero hides the view.
 */
package com.torbedor.iReader.point;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UIPointFrameLayoutTest {

    @Test
    public void countShowsUpToTwoDigitsAndHidesAtZero() {
        UIPointFrameLayout badge = new UIPointFrameLayout(RuntimeEnvironment.getApplication());
        badge.setPoint(7);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("7", badge.pointText.getText().toString());
        badge.setPoint(42);
        assertEquals("42", badge.pointText.getText().toString());
        badge.setMoreShowing("99+");
        // 150 needs three digits, so the badge shows the "99+" text set just before instead of the
        // number.
        badge.setPoint(150);
        assertEquals("99+", badge.pointText.getText().toString());
        badge.setPoint(0);
        assertEquals(View.GONE, badge.getVisibility());
    }
}

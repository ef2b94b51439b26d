/*
 * Gives children added without their own layout params a zero width and a column weight of 1, so
 * GridLayout shares the row's width among the columns equally.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.widget.GridLayout;

/** A grid whose columns share its width equally. */
public class CustomGridLayout extends GridLayout {

    public CustomGridLayout(Context context) {
        super(context);
    }

    public void setColumnNumber(int columns) {
        setColumnCount(columns);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        LayoutParams params = new LayoutParams(spec(UNDEFINED), spec(UNDEFINED, 1f));
        params.width = 0;
        return params;
    }
}

package com.torbedor.iReader.thirdplatform.barcode.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.app.APP;

/**
 * The scanner's title text, in the theme's title colour.
 */
public class TitleTextView extends TextView
{
    public TitleTextView(Context context)
    {
        super(context);
    }

    public void setColor(int resId)
    {
        // With no theme loaded this is a no-op and the current text color stays.
        if (APP.mITheme != null)
        {
            super.setTextColor(APP.mITheme.getColor(resId));
        }
    }

    public void setTextColor()
    {
        if (APP.mITheme != null)
        {
            super.setTextColor(APP.mITheme.getColor(R.color.public_title));
        }
    }

    public void setTheme()
    {
        if (APP.mITheme != null)
        {
            super.setTextColor(APP.mITheme.getColor(R.color.public_title));
        }
    }

    public TitleTextView(Context context, AttributeSet attrs)
    {
        // Passes the theme's text view style as defStyle; this path runs setTheme, while the
        // one-argument constructor never applies the title color.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TitleTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        setTheme();
    }
}

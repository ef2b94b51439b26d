/*
 * Wraps a note into lines no wider than a given pixel width and draws them as secondary-coloured
 * text, sizing itself to exactly the wrapped block. All wrapping happens once, in the constructor.
 * The view keeps the resulting lines, width and height, and onMeasure reports them whatever the
 * parent's constraints are.
 */
package com.torbedor.iReader.read.HighLine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;

import com.syhzx.txtFree.R;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class TaggingView extends View
{

    public Paint textPaint;
    public ArrayList<String> lines;
    public String text;
    public Paint.FontMetricsInt fontMetrics;

    public int mHeight;
    public int mWidth;
    public int lineHeight;
    public int reservedInt;
    public int maxLineWidth;

    public TaggingView(Context context, String note, int maxWidth)
    {
        super(context);
        // Replaces each literal backslash-n pair with a space; an empty note leaves text null, so
        // the view measures 0 by 0.
        if (!TextUtils.isEmpty(note))
            text = note.replaceAll("\\\\n", " ");
        maxLineWidth = maxWidth;
        wrapText(context);
    }

    @SuppressWarnings("deprecation")
    private void wrapText(Context c)
    {

        if (TextUtils.isEmpty(text))
            return;

        textPaint = new Paint();
        textPaint.setColor(getResources().getColor(R.color.color_common_text_secondary));
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.LEFT);
        Resources resource = c.getResources();
        textPaint.setTextSize(resource.getDimensionPixelSize(R.dimen.font_size_medium));
        StringBuilder sb = new StringBuilder(text);
        int length = sb.length();
        float[] wd = new float[length];
        textPaint.getTextWidths(text, wd);

        fontMetrics = textPaint.getFontMetricsInt();
        // The line height spans the font's full top-to-bottom extent, so stacked lines do not
        // overlap.
        lineHeight = fontMetrics.bottom - fontMetrics.top;

        float width = 0;
        lines = new ArrayList<String>();
        sb.setLength(0);
        for (int i = 0; i < length; i++)
        {
            // Greedy wrap: when the next character would overflow, the current line is flushed and
            // i steps back, so that character starts the next line. For example, with a maximum of
            // 100 and characters 30 px wide, the fourth would reach 120, so three characters form
            // the first line.
            if (wd[i] + width > maxLineWidth)
            {
                i--;
                String line = sb.toString();
                lines.add(line);
                sb.setLength(0);
                width = 0;
            } else
            {
                sb.append(text.charAt(i));
                width += wd[i];
            }
            // mWidth ends as the widest line in pixels, truncated to int.
            if (mWidth < width)
                mWidth = (int) width;
        }
        if (sb.length() > 0)
            lines.add(sb.toString());

        mHeight = (lines != null ? lines.size() : 0) * lineHeight;
    }

    /**
     * Returns the total text height, the number of lines times lineHeight.
     */
    public int getTriangleHeight()
    {
        return mHeight;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (lines == null || lines.isEmpty())
        {
            if (text != null && textPaint != null)
                canvas.drawText(text, 0, 0, textPaint);
            return;
        }

        int count = lines == null ? 0 : lines.size();

        for (int i = 0, y = 0; i < count; ++i)
        {
            // Subtracting the negative top metric places each baseline so that the line's top sits
            // at y.
            canvas.drawText(lines.get(i), 0, y - fontMetrics.top, textPaint);
            y += lineHeight;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(mWidth, mHeight);
    }
}

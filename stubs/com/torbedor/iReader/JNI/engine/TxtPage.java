package com.torbedor.iReader.JNI.engine;

import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the native layout engine: one page of a chapter (the text range it shows and its
 * lines) and the line breaking that cuts a chapter into such pages for a text box.
 */
public final class TxtPage {
    public final int chapter;
    /** Index of the page in its chapter. */
    public final int index;
    /** Text range of the chapter on the page: [start, end). */
    public final int start;
    public final int end;
    public final List<Line> lines;

    /** One line: its text range, where it stands and whether it is the chapter's heading. */
    public static final class Line {
        public final int start;
        public final int end;
        public final float x;
        public final float top;
        public final float baseline;
        public final float bottom;
        public final boolean title;

        Line(int start, int end, float x, float top, float baseline, float bottom, boolean title) {
            this.start = start;
            this.end = end;
            this.x = x;
            this.top = top;
            this.baseline = baseline;
            this.bottom = bottom;
            this.title = title;
        }
    }

    TxtPage(int chapter, int index, List<Line> lines, int start, int end) {
        this.chapter = chapter;
        this.index = index;
        this.lines = lines;
        this.start = start;
        this.end = end;
    }

    /** Whether offset lies on this page (the end of the chapter belongs to its last page). */
    public boolean contains(int offset, int chapterLength) {
        return offset >= start && (offset < end || end == chapterLength && offset == end);
    }

    private static final String CLOSING = "，。！？；：、,.!?;:”’」』）》)]…—";

    /**
     * Cuts chapter text into pages for the box: paragraphs start with an indent of indentWidth, lines are
     * lineGap apart, paragraphs paraGap; the heading (when hasHeading, the first paragraph) uses titlePaint.
     */
    public static List<TxtPage> layout(int chapter, String text, int[] paraStarts, boolean hasHeading, Paint paint,
                                       Paint titlePaint, RectF box, float indentWidth, float lineGap, float paraGap) {
        List<TxtPage> pages = new ArrayList<>();
        List<Line> lines = new ArrayList<>();
        float y = box.top;
        int pageStart = 0;
        for (int para = 0; para < paraStarts.length; para++) {
            int pStart = paraStarts[para];
            int pEnd = para + 1 < paraStarts.length ? paraStarts[para + 1] - 1 : text.length();
            boolean title = hasHeading && para == 0;
            Paint p = title ? titlePaint : paint;
            Paint.FontMetrics fm = p.getFontMetrics();
            float height = fm.descent - fm.ascent;
            int pos = pStart;
            boolean first = true;
            while (pos < pEnd || pos == pStart && pStart == pEnd) {
                float indent = first && !title ? indentWidth : 0;
                int n = pStart == pEnd ? 0 : breakLine(text, pos, pEnd, p, box.width() - indent);
                if (y + height > box.bottom && !lines.isEmpty()) {
                    pages.add(new TxtPage(chapter, pages.size(), lines, pageStart, pos));
                    lines = new ArrayList<>();
                    pageStart = pos;
                    y = box.top;
                }
                lines.add(new Line(pos, pos + n, box.left + indent, y, y - fm.ascent, y + height, title));
                y += height + lineGap;
                pos += n;
                first = false;
                if (n == 0) {
                    break;
                }
            }
            y += title ? paraGap + height / 2 : paraGap;
        }
        pages.add(new TxtPage(chapter, pages.size(), lines, pageStart, text.length()));
        return pages;
    }

    /** How many chars of text from pos fit in width: words are kept whole, a closing mark stays on the line. */
    static int breakLine(String text, int pos, int end, Paint paint, float width) {
        int n = paint.breakText(text, pos, end, true, width, null);
        if (n <= 0) {
            return 1;
        }
        int cut = pos + n;
        if (cut >= end) {
            return n;
        }
        char next = text.charAt(cut);
        if (CLOSING.indexOf(next) >= 0) {
            return n + 1;
        }
        if (isWordChar(next) && isWordChar(text.charAt(cut - 1))) {
            for (int i = cut - 1; i > pos; i--) {
                if (text.charAt(i) == ' ') {
                    return i - pos + 1;
                }
                if (!isWordChar(text.charAt(i))) {
                    return i - pos + 1;
                }
            }
        }
        return n;
    }

    private static boolean isWordChar(char c) {
        return c < 0x2E80 && Character.isLetterOrDigit(c);
    }
}

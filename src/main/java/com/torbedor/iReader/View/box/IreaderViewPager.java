/*
 * Turns the views inflated as the pager's children into its pages, and works out its height from
 * those pages when the height is not fixed. onFinishInflate copies the children into mPages once
 * and sets an adapter that hands them back by position. onMeasure measures each page at the
 * pager's inner width with no height limit and fixes the height to the tallest page plus padding.
 * With no inflated children, mPages stays empty and onMeasure measures whatever children the pager
 * holds at that moment.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager whose pages may be written as its children in a layout (they are its pages until another adapter is
 * set). Without a fixed height it is as tall as its tallest page.
 */
public class IreaderViewPager extends ViewPager {
    /**
     * The inflated children in layout order, filled once and read by both the adapter and
     * onMeasure.
     */
    private final List<View> mPages = new ArrayList<View>();

    public IreaderViewPager(Context context) {
        super(context);
    }

    public IreaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With no children no adapter is set here, so the pager shows nothing until a caller sets
        // one.
        if (getChildCount() == 0) {
            return;
        }
        // the pages stay its children, so a findViewById on the layout finds their views at once
        for (int i = 0; i < getChildCount(); i++) {
            mPages.add(getChildAt(i));
        }
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = mPages.get(position);
                // The inflated pages are already children of the pager, and addView on a view that
                // has a parent throws IllegalStateException, so a page is added only when it has
                // none.
                if (page.getParent() == null) {
                    container.addView(page);
                }
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // A removed page has no parent, so a later instantiateItem adds it back.
                container.removeView((View) object);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only an EXACTLY height is kept as given. For example, top and bottom padding of 8 with
        // pages 120 and 200 tall gives an exact height of 216.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
            int pageWidth = MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY);
            int height = 0;
            List<View> pages = mPages;
            // An empty mPages falls back to the current children, which are the pages an outside
            // adapter has added.
            if (pages.isEmpty()) {
                pages = new ArrayList<View>();
                for (int i = 0; i < getChildCount(); i++) {
                    pages.add(getChildAt(i));
                }
            }
            for (View page : pages) {
                page.measure(pageWidth, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, page.getMeasuredHeight());
            }
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

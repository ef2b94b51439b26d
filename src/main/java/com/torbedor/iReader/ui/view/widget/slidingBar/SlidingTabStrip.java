/*
 * Builds one equally weighted TextView tab per adapter page each time setViewPager runs. The strip
 * registers itself as that pager's page-change listener and detaches from any earlier pager first.
 * Tab colours change only in onPageSelected, which setViewPager also calls itself to mark the
 * starting page. Every pager callback is forwarded to the delegate page listener when one is set.
 */
package com.torbedor.iReader.ui.view.widget.slidingBar;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syhzx.txtFree.R;

/**
 * One tab per page of a ViewPager, titled by the adapter's page titles; the current tab is coloured. Tapping a
 * tab turns to its page. Page changes and tab taps are passed on to the delegates.
 */
public class SlidingTabStrip extends LinearLayout implements ViewPager.OnPageChangeListener {
    public interface OnTabClickListener {
        void onTabClick(int index);
    }

    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    private OnTabClickListener mDelegateTabClickListener;

    public SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        // Unregistering from the previous pager keeps its page changes from recolouring these
        // tabs.
        if (mPager != null) {
            mPager.removeOnPageChangeListener(this);
        }
        mPager = pager;
        pager.addOnPageChangeListener(this);
        // Tabs from an earlier pager are dropped so that each child's index equals its page index,
        // which onPageSelected relies on.
        removeAllViews();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // The index is captured per tab so each click handler turns to its own page.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(index);
                    if (mDelegateTabClickListener != null) {
                        mDelegateTabClickListener.onTabClick(index);
                    }
                }
            });
            // Width 0 with weight 1 splits the strip evenly: with three pages, each tab takes a
            // third.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Colours the tabs for the page already showing; the delegate page listener is told of it
        // as well.
        onPageSelected(pager.getCurrentItem());
    }

    public void setDelegatePageListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    public void setDelegateTabClickListener(OnTabClickListener listener) {
        mDelegateTabClickListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mDelegatePageListener != null) {
            mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Each child is cast to TextView, so only the tabs added by setViewPager may be children
        // here.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(getResources().getColor(i == position
                    ? R.color.color_common_text_accent : R.color.color_common_text_primary));
        }
        if (mDelegatePageListener != null) {
            mDelegatePageListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mDelegatePageListener != null) {
            mDelegatePageListener.onPageScrollStateChanged(state);
        }
    }
}

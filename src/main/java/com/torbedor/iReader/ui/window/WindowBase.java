package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syhzx.txtFree.R;

/** A window with its panel at the bottom over a dimmed screen; a tap above the panel closes it. */
public class WindowBase extends AbsWindow {
    protected ViewGroup mButtomLayout;

    public WindowBase(Context context) {
        super(context);
    }

    @Override
    public void build(int id) {
        super.build(id);
        setBackgroundResource(R.color.local_window_dim);
        LinearLayout bottom = new LinearLayout(getContext());
        bottom.setOrientation(LinearLayout.VERTICAL);
        bottom.setBackgroundResource(R.color.local_cell_background);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addView(bottom, lp);
        mButtomLayout = bottom;
    }

    public void addButtom(View view) {
        mButtomLayout.addView(view);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < mButtomLayout.getTop()) {
            close();
        }
        return true;
    }
}

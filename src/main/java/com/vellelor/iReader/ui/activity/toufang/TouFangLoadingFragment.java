/*
 * Builds a full-screen loading view in code: a tinted FrameLayout holding a centered
 * BallProgressBar, whose animation starts as soon as the view is created and is stopped when the
 * fragment is destroyed.
 */
package com.vellelor.iReader.ui.activity.toufang;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.ui.extension.view.BallProgressBar;

public class TouFangLoadingFragment extends Fragment {
    public BallProgressBar progressBar;
    public FrameLayout rootLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = new FrameLayout(getContext());
        rootLayout.setBackgroundColor(getResources().getColor(R.color.color_fffcfcfc));

        progressBar = new BallProgressBar(getContext());
        progressBar.setMaxRadius(7f);
        progressBar.setMinRadius(3f);
        progressBar.setmDistance(10);
        // MATCH_PARENT both ways makes the bar take the whole frame, so CENTER gravity only has
        // effect if the bar measures itself smaller.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        progressBar.setLayoutParams(params);
        rootLayout.addView(progressBar);
        startLoadingAnimation();
        return rootLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopLoadingAnimation();
    }

    /**
     * Both start and stop need onCreateView to have run first, because progressBar is only
     * assigned there.
     */
    public void startLoadingAnimation() {
        progressBar.startBallAnimation();
    }

    public void stopLoadingAnimation() {
        progressBar.stopBallAnimation();
    }
}

/*
 * Builds the bottom panel where a comic's reading layout is chosen: a screen adjustment toggle and
 * a pair of horizontal/vertical page mode buttons. build reads the two click listener fields when
 * it wires the views, so setOnScreenClickListener and setOnPageStyleClickListener must be called
 * first. Callers then use setAdjustScreenStatus, setModeSwitchEnable and setPageItemSelector to
 * reflect the current state.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cartoon.CartoonHelper;
import com.torbedor.iReader.read.Config.ConfigChanger;

public class WindowCartoonPageStyle extends WindowBase {
	
	public TextView horizontalModeButton;
	public TextView verticalModeButton;
	public ImageView screenIcon;
	public TextView screenText;
	public ConfigChanger configChanger;

	public WindowCartoonPageStyle(Context context) {
		super(context);
	}

	public WindowCartoonPageStyle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WindowCartoonPageStyle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void build(int template) {
		super.build(template);
		enableAnimation();
		ViewGroup bottomView = (ViewGroup) mInflater.inflate(R.layout.cartoon_read_page_style, null);
		View adjustScreen= bottomView.findViewById(R.id.adjust_screen_ll);
		screenIcon = (ImageView) bottomView.findViewById(R.id.adjust_screen_iv);
		screenText = (TextView) bottomView.findViewById(R.id.adjust_screen_tv);
		// The "SCREEN" tag lets a shared click handler tell this toggle apart from other views.
		adjustScreen.setTag("SCREEN");
		adjustScreen.setOnClickListener(screenClickListener);
		verticalModeButton = (TextView) bottomView.findViewById(R.id.cartoon_menu_page_v);
		horizontalModeButton = (TextView) bottomView.findViewById(R.id.cartoon_menu_page_h);
		verticalModeButton.setOnClickListener(pageStyleClickListener);
		horizontalModeButton.setOnClickListener(pageStyleClickListener);
		addButtom(bottomView);
	}

	public OnClickListener screenClickListener;
	public OnClickListener pageStyleClickListener;
	
	public void setOnScreenClickListener(OnClickListener l){
		screenClickListener = l ;
	}
	
	public void setOnPageStyleClickListener(OnClickListener l){
		pageStyleClickListener = l ;
	}
	
	public void setAdjustScreenStatus(int resId,String text){
		// Does nothing before build has created the icon and text views.
		if(screenIcon!=null&&screenText!=null){
			screenIcon.setImageResource(resId);
			screenText.setText(text);
		}
	}
	
	/**
	 * Enables each mode button from the bits in defaultModeFlag, checked with
	 * CartoonHelper.hasFlag. When isDefaultHNight is true, values 1 (horizontal) and 2 (vertical)
	 * are checked. Otherwise values 4 (horizontal) and 8 (vertical) are checked. Needs build to
	 * have run.
	 */
	public void setModeSwitchEnable(boolean isDefaultHNight,int defaultModeFlag){
		if(isDefaultHNight){
			if(CartoonHelper.hasFlag(defaultModeFlag, 1)){
				horizontalModeButton.setEnabled(true);
			}else{
				horizontalModeButton.setEnabled(false);
			}
			if(CartoonHelper.hasFlag(defaultModeFlag, 2)){
				verticalModeButton.setEnabled(true);
			}else{
				verticalModeButton.setEnabled(false);
			}
		}else{
			if(CartoonHelper.hasFlag(defaultModeFlag, 4)){
				horizontalModeButton.setEnabled(true);
			}else{
				horizontalModeButton.setEnabled(false);
			}
			if(CartoonHelper.hasFlag(defaultModeFlag, 8)){
				verticalModeButton.setEnabled(true);
			}else{
				verticalModeButton.setEnabled(false);
			}
		}
	}
	
	/**
	 * Marks the chosen mode's button with the selected background and text color and the other
	 * with the plain ones. Padding is set again after each background change, because setting a
	 * background drawable can replace a view's padding.
	 */
	public void setPageItemSelector(boolean horizontalMode){
		int paddingTop=APP.getResources().getDimensionPixelSize(R.dimen.paddingTop);
		if(horizontalMode){
			horizontalModeButton.setBackgroundResource(R.drawable.menu_read_style_bg2);
			horizontalModeButton.setTextColor(Color.parseColor("#e8554d"));
			horizontalModeButton.setPadding(0, paddingTop, 0, paddingTop);
			verticalModeButton.setBackgroundResource(R.drawable.menu_read_style_bg1);
			verticalModeButton.setTextColor(Color.parseColor("#999999"));
			verticalModeButton.setPadding(0, paddingTop, 0, paddingTop);
		}else{
			verticalModeButton.setBackgroundResource(R.drawable.menu_read_style_bg2);
			verticalModeButton.setTextColor(Color.parseColor("#e8554d"));
			verticalModeButton.setPadding(0, paddingTop, 0, paddingTop);
			horizontalModeButton.setBackgroundResource(R.drawable.menu_read_style_bg1);
			horizontalModeButton.setTextColor(Color.parseColor("#999999"));
			horizontalModeButton.setPadding(0, paddingTop, 0, paddingTop);
		}	
	}
}

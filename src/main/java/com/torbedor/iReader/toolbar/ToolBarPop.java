/*
 * Shows a popup with two text options, intelligent import and local directory, and tracks which
 * one is the current mode. Clicking an option updates the integer mode, greys out and disables the
 * chosen option while enabling the other, then forwards the click to the registered
 * ToolBarClickListener if one is set. A touch outside the popup is consumed, clicked through on
 * the touched view, and dismisses the popup. The mode and listener fields are public, so callers
 * can read the mode or call updateButtonStates directly to match it.
 */
package com.torbedor.iReader.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.app.APP;

public class ToolBarPop extends PopupWindow {

	/**
	 * 本地目录模式
	 */
	public static final int MODE_LOCAL_DIR = 1;
	
	/**
	 * 智能导入模式
	 */
	public static final int MODE_INTELLIGENT_IMPORT = MODE_LOCAL_DIR << 4;
	
	public TextView intelligentImportView;
	public TextView localDirView;

	/**
	 * Bit flags: MODE_LOCAL_DIR is 1 and MODE_INTELLIGENT_IMPORT is 1 << 4 = 16, so the two never
	 * share a bit and each has-flag test checks exactly one. The popup starts in local directory
	 * mode.
	 */
	public int mode = MODE_LOCAL_DIR;

	public ToolBarClickListener listener;

	public ToolBarPop(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		initViews(context);
	}
	

	public ToolBarPop(Context context, AttributeSet attrs, int defStyle) {
		// Passes 0 as defStyleRes so this form reaches the same four-argument superclass
		// constructor as the first one.
		super(context, attrs, defStyle, 0);
		initViews(context);
	}

	public ToolBarPop(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public ToolBarPop(Context context) {
		super(context);
		initViews(context);
	}
	
	/**
	 * Every constructor ends here. The layout is inflated with no parent, so the popup's width and
	 * height are set to WRAP_CONTENT explicitly.
	 */
	private void initViews(Context context) {
		LinearLayout linearLayout = (LinearLayout) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.toolbar_pop_layout, null);
		intelligentImportView = (TextView) linearLayout
				.findViewById(R.id.action_mode_intelligent_import);
		localDirView = (TextView) linearLayout.findViewById(R.id.action_mode_local_dir);
		this.setContentView(linearLayout);
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setTouchable(true);

		intelligentImportView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 如果当前模式带有本地导入标识，下次显示将去掉该标识
				if(hasLocalDirFlag()){
					mode = MODE_INTELLIGENT_IMPORT;
					updateButtonStates(false, true);
				}
				if (listener != null) {
					listener.onIntelligentImportClick(v);
				}
			}
		});
		localDirView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 切换为本地目录模式
				mode = MODE_LOCAL_DIR;
				// This is the mirror of the other handler: it disables local directory, now the
				// current mode, and re-enables intelligent import.
				updateButtonStates(true, false);
				if (listener != null) {
					listener.onLocalDirClick(v);
				}
			}
		});
		this.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_OUTSIDE arrives for touches beyond the popup's bounds. Returning true
				// consumes it after dismissing; every other event returns false so normal touch
				// handling continues.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					v.performClick();
					ToolBarPop.this.dismiss();
					return true;
				}

				return false;
			}
		});
	}
	
	/**
	 * 判断是否带有智能导入模式标识
	 * @return true:带有
	 */
	private boolean hasIntelligentImportFlag(){
		return (mode & MODE_INTELLIGENT_IMPORT) == MODE_INTELLIGENT_IMPORT;
	}
	
	/**
	 * 判断是否带有本地目录模式标识
	 * @return true:带有
	 */
	private boolean hasLocalDirFlag(){
		return (mode & MODE_LOCAL_DIR) == MODE_LOCAL_DIR;
	}
	
	/**
	 * 根据状态变换选择文本颜色
	 * @param isIntelligent
	 * @param isLocal
	 */
	public void updateButtonStates(boolean isIntelligent,boolean isLocal){
		// Each flag sets both colour and enabled state. True gives the primary text colour and
		// enables the option; false gives the disabled colour and disables it, so the current
		// mode's option cannot be clicked again.
		if(isIntelligent){
			intelligentImportView.setTextColor(APP.getAppContext().getResources().getColor(R.color.color_common_text_primary));
			intelligentImportView.setEnabled(true);
		}else{
			intelligentImportView.setTextColor(APP.getAppContext().getResources().getColor(R.color.color_common_text_disable));
			intelligentImportView.setEnabled(false);
		}
		
		if(isLocal){
			localDirView.setTextColor(APP.getAppContext().getResources().getColor(R.color.color_common_text_primary));
			localDirView.setEnabled(true);
		}else{
			localDirView.setTextColor(APP.getAppContext().getResources().getColor(R.color.color_common_text_disable));
			localDirView.setEnabled(false);
		}
	}
	
	public void setListener(ToolBarClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Both callbacks run after mode and button states are updated, so a listener reading mode sees
	 * the new value.
	 */
	public interface ToolBarClickListener {
		public void onIntelligentImportClick(View view);

		public void onLocalDirClick(View view);
	}
}

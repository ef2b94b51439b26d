/*
 * Static helpers that read the current theme through the ThemeManager singleton and turn it into
 * drawables, colours and flags for views. The window, content and title bar backgrounds share one
 * rule. When the theme's gradient boolean is true, they build a GradientBackgroundDrawable from
 * the start, center and end colours; otherwise they load a themed drawable. Each call queries the
 * manager afresh, so results follow the theme in force at call time. createCheckboxColorStateList
 * mixes an attribute from the activity's own theme with a ThemeManager colour.
 */
package com.torbedor.iReader.tools;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.view.View;

import com.kwad.sdk.R;
import com.torbedor.iReader.theme.loader.ThemeManager;

import se.GradientBackgroundDrawable;

public class ThemeUtil {
    /**
     * 获取当前主题背景
     */
    public static Drawable getThemeBackground() {
        // The gradient check comes first, so a theme with the flag set never uses the
        // theme_window_background drawable.
        if (ThemeManager.getInstance().getBoolean(com.syhzx.txtFree.R.bool.theme_window_background_gradient)) {
            return new GradientBackgroundDrawable(ThemeManager.getInstance().getColor(com.syhzx.txtFree.R.color.theme_window_gradient_start_color),
                    ThemeManager.getInstance().getColor(com.syhzx.txtFree.R.color.theme_window_gradient_center_color),
                    ThemeManager.getInstance().getColor(com.syhzx.txtFree.R.color.theme_window_gradient_end_color));
        } else {
            return ThemeManager.getInstance().getDrawable(com.syhzx.txtFree.R.drawable.theme_window_background);
        }
    }

    /**
     * 获取当前主题按钮背景
     */
    public static Drawable getThemeButtonBackground() {
        return ThemeManager.getInstance().getDrawable(com.syhzx.txtFree.R.drawable.button_click_bg_1);
    }
    /**
     * 为View设置当前主题背景
     */
    public static void setViewBackground(View v) {
    	if (v==null) {
			return;
		}
        // Null views are skipped without effect. Otherwise the view gets whatever
        // getThemeBackground returns at call time, gradient or drawable.
        v.setBackgroundDrawable(getThemeBackground());
    }
    /**
     * 获取当前主题内容背景
     */
    public static Drawable getContentBackground() {
        if (ThemeManager.getInstance().getBoolean(com.syhzx.txtFree.R.bool.theme_window_background_gradient)) {
            return new GradientBackgroundDrawable(ThemeManager.getInstance().getColor(com.syhzx.txtFree.R.color.theme_window_gradient_start_color),
                    ThemeManager.getInstance().getColor(com.syhzx.txtFree.R.color.theme_window_gradient_center_color),
                    ThemeManager.getInstance().getColor(com.syhzx.txtFree.R.color.theme_window_gradient_end_color));
        } else {
            // Only this non-gradient branch differs from the window background: it loads
            // theme_content_background instead.
            return ThemeManager.getInstance().getDrawable(com.syhzx.txtFree.R.drawable.theme_content_background);
        }
    }

    /**
     * 获取当前主题标题栏背景
     */
    public static Drawable getTitleBarBackground() {
        if (ThemeManager.getInstance().getBoolean(com.syhzx.txtFree.R.bool.theme_window_background_gradient)) {
            return new GradientBackgroundDrawable(ThemeManager.getInstance().getColor(com.syhzx.txtFree.R.color.theme_window_gradient_start_color),
                    ThemeManager.getInstance().getColor(com.syhzx.txtFree.R.color.theme_window_gradient_center_color),
                    ThemeManager.getInstance().getColor(com.syhzx.txtFree.R.color.theme_window_gradient_end_color));
        } else {
            // Both branches give the same result as getThemeBackground.
            return ThemeManager.getInstance().getDrawable(com.syhzx.txtFree.R.drawable.theme_window_background);
        }
    }

    /**
     * 获取当前主题状态栏背景
     */
    public static Drawable getStatusBarBackground() {
        return ThemeManager.getInstance().getDrawable(com.syhzx.txtFree.R.drawable.theme_statusbar_background);
    }

    /**调用此方法确定是否需要添加状态栏遮罩
     */
    public static boolean needAddStatusCover() {
        return ThemeManager.getInstance().getBoolean(com.syhzx.txtFree.R.bool.theme_need_add_statuscover);
    }

    static public ColorStateList createCheckboxColorStateList(Activity activity) {
     // Order matters because a ColorStateList uses the first state set that matches. The negative
     // attribute means state_checked must be absent, so index 0 is unchecked and index 1 is
     // checked.
     final int[][] states = new int[][] {
        new int[] { -android.R.attr.state_checked}, // unchecked
        new int[] { android.R.attr.state_checked} // checked
      };
      // Colours line up with states by index. Unchecked takes colorControlNormal from the
      // activity's theme, and checked takes the theme font colour.
      final int[] colors = new int[] {
        getThemeAttrColor(activity, R.attr.colorControlNormal),
        ThemeManager.getInstance().getColor(com.syhzx.txtFree.R.color.theme_color_font)
      };
     return new ColorStateList(states, colors);
    }

   @ColorInt
   static public int getThemeAttrColor(Context context, @AttrRes int attr) {
     int[] attrs = new int[1];
     attrs[0] = attr;
     // With a null attribute set, attr is resolved against the context's theme only. getColor
     // returns the default 0 when the attribute is absent, and the finally block recycles the
     // array even after the return.
     TypedArray typedArray = context.obtainStyledAttributes(null, attrs);
     try {
       return typedArray.getColor(0, 0);
     } finally {
       if (typedArray != null) {
         typedArray.recycle();
       }
     }
   }
}

package fd;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;

import lc.StyleInfo;
import lc.UserStoreConfig;

/**
 * The colours of the reading menus, taken from the reading theme in use: the menus have the page's
 * background and its text colour (the reader's own theme: its stored colours), with the accent colour for
 * what is switched on or chosen.
 */
public class ViewStyleHelper {
    /** The accent colour. */
    private static final int SUBJECT_COLOR = 0xFFE8554D;
    private static final int LOCKED_COLOR = 0xFFBBBBBB;

    private static int[] themeColors() {
        String theme = ConfigMgr.getInstance().getReadConfig().mUseTheme;
        if (Config_Read.USER_STYLE.equals(theme)) {
            UserStoreConfig user = ConfigMgr.getInstance().getConfig_UserStore();
            return new int[]{user.bgColor, user.fontColor};
        }
        StyleInfo info = StyleInfo.fromName(theme);
        return new int[]{info.color, info.fontColor};
    }

    /** The menus' background colour (opaque). */
    public static int getBackgroundColor() {
        return themeColors()[0] | 0xFF000000;
    }

    /** The menus' text and icon colour. */
    public static int getTextColor() {
        return themeColors()[1] | 0xFF000000;
    }

    public static int getSubjectColor() {
        return SUBJECT_COLOR;
    }

    /** The faint colour of tracks and of the style buttons' ground. */
    public static int getStyleColor() {
        return withAlpha(getTextColor(), 0.12f);
    }

    /** The text colour at that opacity (0..1). */
    public static int getColorWithAlpha(float alpha) {
        return withAlpha(getTextColor(), alpha);
    }

    public static int withAlpha(int color, float alpha) {
        return Color.argb(Math.round(Color.alpha(color) * alpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static void applyBackground(View view) {
        if (view != null) {
            view.setBackgroundColor(getBackgroundColor());
        }
    }

    public static void applyTextColor(TextView view) {
        if (view != null) {
            view.setTextColor(getTextColor());
        }
    }

    /** The text colour, faded while the view is disabled. */
    public static void applyTextStyle(TextView view) {
        if (view != null) {
            view.setTextColor(stateColors(getTextColor()));
        }
    }

    /** The text colour at that opacity (0..1). */
    public static void applyTextAlpha(TextView view, float alpha) {
        if (view != null) {
            view.setTextColor(withAlpha(getTextColor(), alpha));
        }
    }

    /** Icons in the text colour. */
    public static void applyIconTint(ImageView view) {
        if (view != null) {
            view.setColorFilter(getTextColor(), PorterDuff.Mode.SRC_IN);
        }
    }

    /** Icons in the text colour, faded while the view is disabled and in the accent colour while selected. */
    public static void applyImageStyle(ImageView view) {
        if (view != null) {
            view.setImageTintList(new ColorStateList(
                    new int[][]{{-android.R.attr.state_enabled}, {android.R.attr.state_selected}, {}},
                    new int[]{withAlpha(getTextColor(), 0.35f), SUBJECT_COLOR, getTextColor()}));
            view.setImageTintMode(PorterDuff.Mode.SRC_IN);
        }
    }

    /** Icons in the text colour at that opacity (0..1). */
    public static void applyImageAlpha(ImageView view, float alpha) {
        if (view != null) {
            view.setColorFilter(withAlpha(getTextColor(), alpha), PorterDuff.Mode.SRC_IN);
        }
    }

    /** The view shows faded while it is disabled. */
    public static void applyDisabledStyle(View view) {
        if (view != null) {
            view.setAlpha(view.isEnabled() ? 1f : 0.35f);
        }
    }

    /** The drawable in the text colour. */
    public static Drawable tintIcon(Drawable drawable) {
        drawable = drawable.mutate();
        drawable.setColorFilter(getTextColor(), PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    /** The filter that gives the play sign the menus' icon colour (dimmer at night). */
    public static ColorFilter getNightColorFilter() {
        int color = getTextColor();
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            color = withAlpha(color, 0.6f);
        }
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /** A round seek-bar thumb of that size (px): the accent colour, or grey while the feature is locked. */
    public static Drawable getSeekThumbDrawable(Context context, boolean locked, int size) {
        GradientDrawable thumb = new GradientDrawable();
        thumb.setShape(GradientDrawable.OVAL);
        thumb.setColor(locked ? LOCKED_COLOR : SUBJECT_COLOR);
        thumb.setStroke(Math.max(1, size / 10), Color.WHITE);
        thumb.setSize(size, size);
        return thumb;
    }

    /** A switch's thumb: grey while the feature is locked, else the accent colour when on. */
    public static Drawable getThumbDrawable(Context context, boolean locked) {
        int size = Math.round(20 * APP.getResources().getDisplayMetrics().density);
        if (locked) {
            return getSeekThumbDrawable(context, true, size);
        }
        return getSwitchThumbDrawable(context);
    }

    /** A switch's thumb: the accent colour when on, white when off. */
    public static Drawable getSwitchThumbDrawable(Context context) {
        int size = Math.round(20 * APP.getResources().getDisplayMetrics().density);
        GradientDrawable on = new GradientDrawable();
        on.setShape(GradientDrawable.OVAL);
        on.setColor(SUBJECT_COLOR);
        on.setSize(size, size);
        GradientDrawable off = new GradientDrawable();
        off.setShape(GradientDrawable.OVAL);
        off.setColor(Color.WHITE);
        off.setStroke(1, getStyleColor());
        off.setSize(size, size);
        StateListDrawable thumb = new StateListDrawable();
        thumb.addState(new int[]{android.R.attr.state_checked}, on);
        thumb.addState(new int[]{}, off);
        return thumb;
    }

    /** A switch's track: the accent colour, faint, when on; the style colour when off. */
    public static Drawable getTrackDrawable(Context context) {
        float density = APP.getResources().getDisplayMetrics().density;
        GradientDrawable on = track(withAlpha(SUBJECT_COLOR, 0.4f), density);
        GradientDrawable off = track(getStyleColor(), density);
        StateListDrawable track = new StateListDrawable();
        track.addState(new int[]{android.R.attr.state_checked}, on);
        track.addState(new int[]{}, off);
        return track;
    }

    private static GradientDrawable track(int color, float density) {
        GradientDrawable track = new GradientDrawable();
        track.setColor(color);
        track.setCornerRadius(10 * density);
        track.setSize(Math.round(40 * density), Math.round(20 * density));
        return track;
    }

    private static ColorStateList stateColors(int color) {
        return new ColorStateList(new int[][]{{-android.R.attr.state_enabled}, {}},
                new int[]{withAlpha(color, 0.35f), color});
    }
}

/*
 * Shows a red badge over its content: a plain dot, a dot with a count, or a separate bare dot
 * view, chosen from a point type and a count. Each setPoint overload fills pointType and
 * pointCount and then redraws through refreshPoint. setSlidePoint and setSlidePointHor write the
 * same fields but lay the badge out through their own update paths instead. A pointType of -1
 * hides the whole view. Options such as moreText, canJustShowPoint and the text size are only read
 * when a redraw runs, so they should be set before the setter that triggers it.
 */
package com.torbedor.iReader.point;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import fc.PointData;
import fc.PointManager;

public class UIPointFrameLayout extends FrameLayout {
    public TextView pointText;
    public ImageView pointImage;
    // -1 means no point is shown
    public int pointType;
    public int pointCount;
    public String moreText;
    public FrameLayout pointLayout;
    public int pointSize;
    public boolean tintEnabled;
    /**
     * When true and the count is zero or less, refreshPoint shows only the separate dot view
     * instead of the image and text.
     */
    public boolean canJustShowPoint;
    /**
     * A plain dot added inside pointLayout; it stays null until the first dot-only refresh creates
     * it.
     */
    private View dotView;

    public UIPointFrameLayout(Context context) {
        this(context, null);
    }

    public UIPointFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        try {
            // Reads attribute index 0 as the tint flag; if reading fails, the error is logged and
            // the flag stays false.
            TypedArray a = context.obtainStyledAttributes(attrs, com.vellelor.iReaderFree.R.styleable.UIPointFrameLayout);
            tintEnabled = a.getBoolean(0, false);
            a.recycle();
        } catch (Exception e) {
            LOG.e(e);
        }

        View mView = LayoutInflater.from(context).inflate(R.layout.point_frame_layout, this, true);
        pointLayout = (FrameLayout) mView.findViewById(R.id.point_fl);
        pointImage = (ImageView) mView.findViewById(R.id.point_iv);
        pointText = (TextView) mView.findViewById(R.id.point_tv);
        pointType = -1;
        pointCount = 0;
        moreText = "...";
        pointSize = Util.dipToPixel2(context, 8);
        // The theme colour is read only here, at construction.
        if (tintEnabled) {
            pointImage.setColorFilter(ThemeManager.getInstance().getColor(R.color.theme_image_color2), PorterDuff.Mode.SRC_ATOP);
        }
    }

    private void updateDotView(boolean showDot) {
        if (showDot) {
            if (dotView == null) {
                View view = new View(getContext());
                view.setBackgroundDrawable(APP.getResources().getDrawable(R.drawable.slidingtab_shape_red_point));

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(APP.getResources().getDimensionPixelSize(R.dimen.dp_8), APP.getResources().getDimensionPixelSize(R.dimen.dp_8));


                pointLayout.addView(view, params);
                dotView = view;
            }
            dotView.setVisibility(View.VISIBLE);

            pointImage.setVisibility(View.GONE);
            pointText.setVisibility(View.GONE);
        } else {
            // More than two children means the dot view has been added. Every child is hidden
            // here, and the next two lines show the image and text again, so the net effect is
            // that only the dot is hidden.
            if (pointLayout.getChildCount() > 2) {
                for (int i = 0; i < pointLayout.getChildCount(); i++) {
                    pointLayout.getChildAt(i).setVisibility(View.GONE);
                }
            }

            pointImage.setVisibility(View.VISIBLE);
            pointText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only toggles visibility and uses the single-dot image; it never shows a count.
     */
    private void updateRedPointImage() {
        pointImage.setPadding(0, 0, 0, 0);
        if (pointType == -1) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            pointImage.setImageResource(R.drawable.redpoint_one);
            return;
        }

    }

    /**
     * Sizes the image to a square of pointSize and moves the text right by one and a half dots;
     * for example, a pointSize of 16 px gives a 24 px left margin. The text is cleared, so only
     * the dot shows even when a count is set.
     */
    private void updateSlideLayout() {
        pointImage.setPadding(0, 0, 0, 0);
        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) pointImage.getLayoutParams();
        param.width = param.height = pointSize;
        pointImage.setLayoutParams(param);
        pointLayout.setPadding(0, 0, 0, 0);

        FrameLayout.LayoutParams paramText = (FrameLayout.LayoutParams) pointText.getLayoutParams();
        paramText.leftMargin = (int) (pointSize * 1.5);
        if (pointType == -1) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            pointText.setText("");
            pointText.setLayoutParams(paramText);
            pointImage.setImageResource(R.drawable.redpoint_one);
            return;
        }

    }

    public void refreshPoint() {
        pointImage.setPadding(0, 0, 0, 0);
        // Dot-only mode returns before this view's own visibility is touched, so it stays as it
        // was.
        if (pointCount <= 0 && canJustShowPoint) {
            updateDotView(true);
            return;
        } else {
            updateDotView(false);
        }

        if (pointType != -1) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
            return;
        }

        // Counts show only when the type is non-zero and the count is non-zero. A count of 7 uses
        // the one-digit badge showing 7. A count of 42 uses the wider badge showing 42. A count of
        // 150 uses the wider badge with moreText in place of the number.
        if (pointType != 0 && pointCount != 0) {
            String text = String.valueOf(pointCount);
            if (pointCount >= 10) {
                if (pointCount > 99) {
                    text = moreText;
                }
                pointImage.setImageResource(R.drawable.redpoint_two);
            } else {
                pointImage.setImageResource(R.drawable.redpoint_num);
            }
            pointText.setText(text);
            return;
        }
        // Type 0 or a zero count falls through to the plain dot, and any leftover count text is
        // cleared so the dot carries no number.
        if (!TextUtils.isEmpty(pointText.getText())) {
            pointText.setText("");
        }
        pointImage.setImageResource(R.drawable.redpoint_one);
    }

    public void setPointFrameLayoutPadding(int leftPadding, int topPadding, int rightPadding, int bottomPadding) {
        pointLayout.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
    }

    public void setMoreShowing(String showContent) {
        this.moreText = showContent;
    }

    public void setPoint(PointData point) {
        this.pointType = point == null ? -1 : point.type;
        // A null point gives a count of 0; a point without its own count still counts as 1, so it
        // is not treated as empty.
        this.pointCount = point == null ? 0 : point.hasCount() ? point.count : 1;
        refreshPoint();
    }

    public void setPoint(String key) {
        // Looks the point up by key in PointManager; whatever comes back, null included, goes
        // through the PointData overload.
        setPoint(PointManager.getInstance().getPoint(key));
    }

    public void setPoint(int count) {
        this.pointCount = count;
        // Zero hides the badge with type -1; any other value gets type 1, so refreshPoint takes
        // its count path.
        this.pointType = count == 0 ? -1 : 1;
        refreshPoint();
    }

    public void setSlidePoint(PointData point) {
        this.pointType = point == null ? -1 : point.type;
        this.pointCount = point == null ? 0 : point.hasCount() ? point.count : 1;
        updateSlideLayout();
    }

    public void setSlidePointHor(PointData point) {
        this.pointType = point == null ? -1 : point.type;
        this.pointCount = point == null ? 0 : point.hasCount() ? point.count : 1;
        updateRedPointImage();
    }

    public void setTextSize(int textSize) {
        // The size is in dip, so the same number scales with screen density.
        pointText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

    public void setCanJustShowPoint(boolean isCanJustShowPoint) {
        canJustShowPoint = isCanJustShowPoint;
    }

}

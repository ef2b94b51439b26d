package com.torbedor.iReader.Platform;

import android.content.Context;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.ui.view.DashTextView;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.iReader.ui.view.StarView;

import image.ImageTarget;

/**
 * Stand-in for the share SDK's card page: one template of a share card (user or star score, idea, excerpt,
 * book with cover, QR code), built in code. Templates 0 and 1 are light, 2 lies on the blurred cover, 3 is dark.
 * An off-screen page lays itself out at the screen's width, so that it can be drawn into a picture.
 */
public class SharePageView extends FrameLayout {
    private static final int[] DAY_COLORS = {0xFFFCFCFC, 0xFFF4EEE1, 0xFF3A3A3A, 0xFF262626};
    private static final int[] NIGHT_COLORS = {0xFF2A2A2A, 0xFF2E2B26, 0xFF1E1E1E, 0xFF151515};

    public TextView digestView;
    public View ideaLayout;
    public View userInfoLayout;

    private final ImageTarget background = new ImageTarget(DAY_COLORS[0]);

    public SharePageView(Context context) {
        super(context);
        setBackground(background);
    }

    @Override
    public ImageTarget getBackground() {
        return background;
    }

    public void initView(boolean offscreen, boolean comment, boolean night, int template) {
        removeAllViews();
        int index = Math.max(0, Math.min(3, template));
        background.setColor(night ? NIGHT_COLORS[index] : DAY_COLORS[index]);
        boolean dark = night || index >= 2;
        int textColor = dark ? 0xFFECECEC : 0xFF333333;
        int subColor = dark ? 0xB3ECECEC : 0xFF999999;
        Context context = getContext();

        ScrollView scroll = new ScrollView(context);
        scroll.setId(R.id.share_book_scroll_layout);
        scroll.setPadding(dp(20), dp(20), dp(20), dp(20));
        // the picture of an off-screen page shows no scroll bar
        scroll.setVerticalScrollBarEnabled(!offscreen);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(card, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout user = new LinearLayout(context);
        user.setOrientation(LinearLayout.HORIZONTAL);
        user.setGravity(Gravity.CENTER_VERTICAL);
        MultiShapeView avatar = new MultiShapeView(context);
        avatar.setId(R.id.id_user_cover);
        avatar.setShape(MultiShapeView.SHAPE_CIRCLE);
        user.addView(avatar, new LinearLayout.LayoutParams(dp(32), dp(32)));
        LinearLayout names = new LinearLayout(context);
        names.setOrientation(LinearLayout.VERTICAL);
        names.setPadding(dp(8), 0, 0, 0);
        names.addView(text(R.id.id_user_name, 14, textColor), wrap());
        names.addView(text(R.id.id_share_time, 11, subColor), wrap());
        user.addView(names, wrap());
        card.addView(user, wrap());
        userInfoLayout = user;

        StarView stars = new StarView(context);
        stars.setId(R.id.id_share_comment);
        stars.setVisibility(comment ? VISIBLE : GONE);
        card.addView(stars, wrap());

        LinearLayout idea = new LinearLayout(context);
        idea.setOrientation(LinearLayout.VERTICAL);
        idea.setPadding(0, dp(16), 0, 0);
        DashTextView ideaText = new DashTextView(context);
        ideaText.setId(R.id.id_book_idea);
        ideaText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        ideaText.setTextColor(textColor);
        ideaText.setLineSpacing(dp(6), 1f);
        idea.addView(ideaText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        card.addView(idea, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        ideaLayout = idea;

        digestView = text(View.NO_ID, 14, subColor);
        digestView.setPadding(0, dp(16), 0, 0);
        digestView.setLineSpacing(dp(4), 1f);
        card.addView(digestView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout book = new LinearLayout(context);
        book.setOrientation(LinearLayout.HORIZONTAL);
        book.setGravity(Gravity.CENTER_VERTICAL);
        book.setPadding(0, dp(24), 0, 0);
        MultiShapeView cover = new MultiShapeView(context);
        cover.setId(R.id.id_book);
        book.addView(cover, new LinearLayout.LayoutParams(dp(45), dp(60)));
        LinearLayout info = new LinearLayout(context);
        info.setOrientation(LinearLayout.VERTICAL);
        info.setPadding(dp(10), 0, dp(10), 0);
        TextView name = text(R.id.id_book_name, 14, textColor);
        name.setTypeface(Typeface.DEFAULT_BOLD);
        info.addView(name, wrap());
        info.addView(text(R.id.id_book_author, 12, subColor), wrap());
        book.addView(info, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        ImageView qr = new ImageView(context);
        qr.setId(R.id.id_iv_qr_code);
        book.addView(qr, new LinearLayout.LayoutParams(dp(52), dp(52)));
        card.addView(book, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /** Measures and lays out an off-screen page at the screen's width and the height its content needs. */
    public void layoutOffscreen() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        measure(MeasureSpec.makeMeasureSpec(dm.widthPixels, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    private TextView text(int id, int sp, int color) {
        TextView tv = new TextView(getContext());
        tv.setId(id);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(color);
        return tv;
    }

    private static LinearLayout.LayoutParams wrap() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}

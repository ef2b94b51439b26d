/*
 * Draws a book cover as a custom view, layering the cover image over shadow bands, a placeholder
 * image, a radial gradient, a rank badge, a tag or voice icon, a spine strip, a bottom line and a
 * listen icon. onMeasure derives the height from the width using fixed aspect ratios. onLayout
 * then calls layoutRects, which fills the shared Rect fields that every draw helper reads during
 * onDraw, so geometry changes only show up after a layout pass. When a cover bitmap arrives with
 * animation, FadeAnimation feeds its progress into setProgress, which cross-fades the alpha of
 * coverPaint (placeholder) against imagePaint (cover).
 */
package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;

/**
 * 图书封面，绘制图片和阴影
 */
public class BookCoverView extends CoverView {

    /**
     * Layout modes, read by onMeasure (compact forces a square unless singleBook) and by drawTag
     * (compact and expanded show the voice icon).
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_COMPACT = 1;
    public static final int MODE_EXPANDED = 2;

    /**
     * Fade length in milliseconds, handed to FadeAnimation.setDuration.
     */
    public static final int ANIMATION_DURATION = 500;

    /**
     * Pixel sizes shared by all instances, converted from dp once, when the class is first loaded,
     * using the app context.
     */
    public static int spineWidth = Util.dipToPixel(PluginRely.getAppContext(), 1.3f);
    public static int bottomLineOffset = Util.dipToPixel(PluginRely.getAppContext(), 0.2f);
    public static int tagVerticalPadding = Util.dipToPixel(PluginRely.getAppContext(), 1);
    public static int tagHorizontalPadding = Util.dipToPixel(PluginRely.getAppContext(), 3);
    public static int tagMargin = Util.dipToPixel(PluginRely.getAppContext(), 4);
    public static int voiceIconSize = Util.dipToPixel(PluginRely.getAppContext(), 20);
    public static int listenIconTopMargin = Util.dipToPixel(PluginRely.getAppContext(), 8);

    public static final int SHADOW_RIGHT = PluginRely.getAppContext().getResources()
            .getDimensionPixelSize(R.dimen.item_book_shadow_r);
    public static final int SHADOW_HORIZONTAL = PluginRely.getAppContext().getResources()
            .getDimensionPixelSize(R.dimen.item_book_shadow_lr);
    public static final int SHADOW_TOP = PluginRely.getAppContext().getResources()
            .getDimensionPixelSize(R.dimen.item_book_shadow_top);
    public static final int SHADOW_BOTTOM = PluginRely.getAppContext().getResources()
            .getDimensionPixelSize(R.dimen.item_book_shadow_bottom);

    /**
     * Colors for the radial gradient, read from resources in initResources.
     */
    public int gradientStartColor;
    public int gradientEndColor;
    public Paint bottomLinePaint;
    public Bitmap coverBitmap;//封面
    public Bitmap defaultCoverBitmap;//默认封面，当封面为空时显示
    public RectF defaultCoverRect;
    public Bitmap leftShadowBitmap;
    /**
     * Gradient center and radius are recomputed by every layoutRects call, but they only reach the
     * shader when the gradient is first created.
     */
    public float gradientCenterX;
    public float gradientCenterY;
    public float gradientRadius;
    public Drawable baseShadowDrawable;
    public Drawable shadowLeft;
    public Drawable shadowTop;
    public Drawable shadowRight;
    public Drawable shadowBottom;
    public Drawable voiceDrawable;
    public int rankWidth;
    public int rankHeight;
    public int rankRightMargin;

    /**
     * Built lazily on the first drawGradient with gradientRadius above zero, and never rebuilt
     * afterwards.
     */
    public RadialGradient gradient;
    public Resources resources;
    public BitmapShader coverShader;
    public Drawable tagBackground;
    public Drawable rankDrawable;
    public RectF rightShadowRect;
    public RectF leftShadowRect;
    /**
     * Extra pixels that boundsRect extends past the left and right view edges when allowClip is
     * set.
     */
    public int leftClip;
    public int rightClip;
    public Drawable listenDrawable;

    public PaintFlagsDrawFilter drawFilter;

    public RectF bottomRect;
    public RectF roundRect;
    public RectF bottomLineRect;

    public Rect tagRect;
    public String tagText;
    public Paint tagPaint;
    public int tagBaselineY;
    public int tagTextX;
    public Rect rankRect;
    /**
     * One of the MODE_ constants.
     */
    public int mode;
    public boolean singleBook = false;
    public boolean useStandardRatio = true;
    public boolean showGradient = true;
    public boolean showLeftShadow;
    public boolean showRightShadow;
    public boolean showBottomShadow;
    public boolean showBottomLine;
    public boolean animating = false;

    /**
     * Fade position: 0 shows only the placeholder and 1 shows only the cover; it is updated only
     * through setProgress.
     */
    public float animationProgress;
    public Paint coverPaint;
    public Paint imagePaint;
    public Paint gradientPaint;

    public Paint bottomShadowPaint;

    public Rect boundsRect;
    public Rect coverRect;
    public boolean allowClip;
    public boolean needVoice = true;
    public boolean bookCanListen;
    public boolean useRoundCorner;
    public float cornerRadius;
    public FadeAnimation fadeAnimation;
    public Matrix shaderMatrix;

    /**
     * Delegates through to the three-argument constructor, so initResources runs for every
     * construction path.
     */
    public BookCoverView(Context context)
    {
        this(context, null);
    }

    public BookCoverView(Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public BookCoverView(Context context, @Nullable AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initResources();
    }

    /**
     * Static bridges that let the inner FadeAnimation push progress and animating state into the
     * outer view.
     */
    public static void applyProgress(BookCoverView bookCoverView, float progress)
    {
        bookCoverView.setProgress(progress);
    }

    /**
     * Returns the flag it was given, so a caller can use the stored value directly.
     */
    public static boolean setAnimating(BookCoverView bookCoverView, boolean animating)
    {
        bookCoverView.animating = animating;
        return animating;
    }

    /**
     * Computes every cached rectangle from the view size; the draw helpers read these rects and
     * never recompute them. Example: width 300, height 400, no clip, right shadow on with a
     * spineWidth of 4 px gives coverRect 0..296 by 0..400. The bottom band then starts at
     * 400*16/19 = 336, and the left shadow is 29 px wide.
     */
    private void layoutRects(int width, int height)
    {
        // Create rects
        if (allowClip)
        {
            // The negative left and the widened right let the cover and its shadows draw outside
            // the view bounds.
            boundsRect.set(0 - leftClip, 0, width + rightClip, height);
        } else
        {
            boundsRect.set(0, 0, width, height);
        }
        coverRect.set(boundsRect);

        // Narrows the cover by the spine width so that the right shadow band in drawBookShadows
        // gets a nonzero width.
        if (showRightShadow)
        {
            coverRect.right -= spineWidth;
        }

        if (showBottomShadow)
        {
            bottomRect.set(coverRect.left, coverRect.bottom * 16 / 19, coverRect.right, coverRect.bottom);
        }

        if (showLeftShadow)
        {
            leftShadowRect.set(coverRect.left, coverRect.top, coverRect.left + coverRect.width() / 10, coverRect.bottom);
        }

        if (showRightShadow)
        {
            // Built from the already narrowed coverRect, so this strip lies inside the cover's
            // right edge.
            rightShadowRect.set(coverRect.right - spineWidth, coverRect.top, coverRect.right, coverRect.bottom);
        }

        if (showBottomLine)
        {
            bottomLineRect.set(coverRect.left, coverRect.bottom - bottomLineOffset, coverRect.right, coverRect.bottom);
        }

        // Placeholder is centered at 15/23 of the cover width and 20/31 of its height; for a
        // 296x400 cover that is 193x258 px.
        int defaultWidth = 15 * coverRect.width() / 23;
        int defaultHeight = 20 * coverRect.height() / 31;
        defaultCoverRect.set(coverRect.centerX() - defaultWidth / 2, coverRect.centerY() - defaultHeight / 2,
                coverRect.centerX() + defaultWidth / 2, coverRect.centerY() + defaultHeight / 2);

        // Both center coordinates scale with the width. The radius reaches the far corner at
        // (width, height): for 300x400 the center is (90, 82.5) and the radius is sqrt(210^2 +
        // 317.5^2), about 380.7.
        gradientCenterX = coverRect.width() * 0.3f;
        gradientCenterY = coverRect.width() * 0.275f;
        gradientRadius = (float) Math.sqrt(
                (coverRect.width() - gradientCenterX) * (coverRect.width() - gradientCenterX) +
                        (coverRect.height() - gradientCenterY) * (coverRect.height() - gradientCenterY));


        roundRect.set(coverRect);
    }

    /**
     * On API 16 and later, the redraw is scheduled for the next animation frame instead of
     * immediately.
     */
    private void refreshView()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            postInvalidateOnAnimation();
        else
            invalidate();
    }

    /**
     * Alphas move in opposite directions. At 0.25 the placeholder paint gets 191 and the cover
     * paint gets 63, truncated from 191.25 and 63.75.
     */
    private void setProgress(float value)
    {
        animationProgress = value;
        coverPaint.setAlpha((int) (255 * (1.0f - value)));
        imagePaint.setAlpha((int) (255 * value));
        invalidate();
    }

    public boolean isAllowClip()
    {
        return allowClip;
    }

    public boolean isBookCanListen()
    {
        return bookCanListen;
    }

    public void setStandardRatio(boolean useStandardRatio)
    {
        this.useStandardRatio = useStandardRatio;
        requestLayout();
    }

    /**
     * Cancelling a FadeAnimation also forces progress to 1 through its cancel override, so the
     * cover ends fully visible.
     */
    public void cancelFadeAnimation()
    {
        if (fadeAnimation != null)
        {
            fadeAnimation.cancel();
            fadeAnimation = null;
        }
    }

    /**
     * Any running fade is stopped (jumping to 1) before the new one starts from 0 on its first
     * frame.
     */
    public void startFadeAnimation()
    {
        cancelFadeAnimation();
        fadeAnimation = new FadeAnimation();
        fadeAnimation.setDuration(ANIMATION_DURATION);
        fadeAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
        startAnimation(fadeAnimation);
    }

    /**
     * Returns the view to its placeholder state for reuse: it clears the cover, rank and tag, and
     * resets progress to 0 so coverPaint is fully opaque again.
     */
    @Override
    public void reset()
    {
        coverBitmap = null;
        rankDrawable = null;
        tagText = null;
        clearAnimation();
        setProgress(0.0f);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap, boolean animate)
    {
        // With rounded corners a fresh shader is built for the new bitmap. Without them,
        // coverShader is left as it was and drawCover uses drawBitmap instead.
        coverBitmap = bitmap;
        if (useRoundCorner)
        {
            coverShader = new BitmapShader(coverBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shaderMatrix = new Matrix();
        }
        if (animate)
        {
            startFadeAnimation();
        } else
        {
            // Without animation the cover appears at full alpha immediately.
            setProgress(1.0f);
            invalidate();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap)
    {
        setImageBitmap(bitmap, false);
    }

    @Override
    public void setImageDefault(Bitmap bitmap)
    {
        // The placeholder is drawn only when rounded corners are off; see drawDefaultCover.
        defaultCoverBitmap = bitmap;
        invalidate();
    }

    @Override
    public void setImageDefault(BitmapDrawable drawable)
    {
        if (drawable != null)
            defaultCoverBitmap = drawable.getBitmap();
        else
            defaultCoverBitmap = null;
        invalidate();
    }
    
    private void drawOverlay(Canvas canvas)
    {

    }

    /**
     * The flag changes the aspect ratio in onMeasure, which runs only on a later layout pass
     * because requestLayout here is the empty override.
     */
    public void setIsSingleBook(boolean isSingleBook)
    {
        this.singleBook = isSingleBook;
        requestLayout();
    }

    /**
     * Setting a clip also turns on allowClip, but boundsRect changes only when onLayout next runs
     * layoutRects.
     */
    public void setLeftClip(int leftClip)
    {
        this.leftClip = leftClip;
        allowClip = true;
        invalidate();
    }

    public void setNeedVoice(boolean needVoice)
    {
        this.needVoice = needVoice;
        invalidate();
    }

    /**
     * While pressed, with pressEffectEnabled set, both paints tint their drawn pixels with the
     * pressed color. SRC_ATOP keeps transparent areas transparent.
     */
    @Override
    public void setPressed(boolean pressed)
    {
        super.setPressed(pressed);
        if (pressEffectEnabled)
        {
            if (pressed)
            {
                imagePaint.setColorFilter(new PorterDuffColorFilter(
                        resources.getColor(R.color.item_pressed_color), PorterDuff.Mode.SRC_ATOP));
                coverPaint.setColorFilter(new PorterDuffColorFilter(
                        resources.getColor(R.color.item_pressed_color), PorterDuff.Mode.SRC_ATOP));
            } else
            {
                imagePaint.setColorFilter(null);
                coverPaint.setColorFilter(null);
            }
            invalidate();
        }
    }

    /**
     * Calls super.requestLayout because this class's requestLayout does nothing; onMeasure then
     * gives a 4:3 height whenever useRoundCorner is set.
     */
    public void setRadius(boolean useRoundCorner, float cornerRadius)
    {
        this.useRoundCorner = useRoundCorner;
        this.cornerRadius = cornerRadius;
        super.requestLayout();
    }

    /**
     * The badge is placed in the top-right corner by drawRankIcon.
     */
    public void setRankIcon(boolean isIconShow, int rank) {
        if (isIconShow) {
            rankDrawable = this.getRankDrawable(rank);
        } else {
            rankDrawable = null;
        }
        invalidate();
    }

    public void setRightClip(int rightClip)
    {
        this.rightClip = rightClip;
        allowClip = true;
        invalidate();
    }

    public void setShadow(boolean left, boolean right, boolean bottom, boolean bottomLine)
    {
        setShadow(left, right, bottom, bottomLine, true);
    }

    /**
     * Flags take effect in onDraw right away, but the rects they depend on are sized only in
     * layoutRects, so toggling a shadow on may draw stale rects until the next layout.
     */
    public void setShadow(boolean left, boolean right, boolean bottom, boolean bottomLine, boolean gradient)
    {
        this.showLeftShadow = left;
        this.showRightShadow = right;
        this.showBottomShadow = bottom;
        this.showBottomLine = bottomLine;
        this.showGradient = gradient;
        invalidate();
    }

    /**
     * A tag is kept only when voting is allowed and the text is non-empty; otherwise it is cleared
     * and drawTag skips it.
     */
    public void setTagText(boolean canVote, String tagText) {
        if (canVote && !TextUtils.isEmpty(tagText))
            this.tagText = tagText;
        else
            this.tagText = null;
        invalidate();
    }

    /**
     * forceLayout only marks the view; the new mode is measured when a parent next lays it out.
     */
    public void setMode(int mode)
    {
        this.mode = mode;
        forceLayout();
    }

    /**
     * Empty override: calls to requestLayout on this view, including those from setStandardRatio
     * and setIsSingleBook, schedule no layout. setRadius goes around it with super.requestLayout.
     */
    @Override
    public void requestLayout()
    {
    }

    /**
     * Fills the four bands between boundsRect and coverRect. Since layoutRects keeps coverRect's
     * left, top and bottom equal to boundsRect's, only the right band has size, and that is
     * spineWidth wide when showRightShadow is on.
     */
    private void drawBookShadows(Canvas canvas)
    {
        if (useRoundCorner)
            return;

        shadowLeft.setBounds(boundsRect.left, coverRect.top, coverRect.left, coverRect.bottom);
        shadowLeft.draw(canvas);

        shadowTop.setBounds(boundsRect.left, boundsRect.top, boundsRect.right, coverRect.top);
        shadowTop.draw(canvas);

        shadowRight.setBounds(coverRect.right, coverRect.top, boundsRect.right, coverRect.bottom);
        shadowRight.draw(canvas);

        shadowBottom.setBounds(boundsRect.left, coverRect.bottom, boundsRect.right, boundsRect.bottom);
        shadowBottom.draw(canvas);
    }

    private void drawBottomLine(Canvas canvas)
    {
        if (showBottomLine)
        {
            canvas.drawRect(bottomLineRect, bottomLinePaint);
        }
    }

    /**
     * Recycled or missing bitmaps are skipped, leaving only the placeholder and overlays.
     */
    private void drawCover(Canvas canvas)
    {
        if (coverBitmap != null && coverBitmap.isRecycled() == false)
        {
            if (useRoundCorner)
            {
                // The draw filter turns on anti-aliasing and bitmap filtering so the rounded edges
                // and scaled image are smooth.
                canvas.setDrawFilter(drawFilter);
                if(coverShader==null) {
                    coverShader = new BitmapShader(coverBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                }
                if (shaderMatrix==null) {
                    shaderMatrix = new Matrix();
                }
                // The shader matrix stretches the bitmap to fill the cover and then moves it to
                // roundRect's origin. A 150x200 bitmap in a 300x400 cover gets a scale of (2, 2).
                float scaleY = coverRect.height() / (float) coverBitmap.getHeight();
                float scaleX = coverRect.width() / (float) coverBitmap.getWidth();
                shaderMatrix.setScale(scaleX,scaleY);
                shaderMatrix.postTranslate(roundRect.left, roundRect.top);
                coverShader.setLocalMatrix(shaderMatrix);
                imagePaint.setShader(coverShader);

                canvas.drawRoundRect(roundRect, cornerRadius, cornerRadius, imagePaint);
            } else
            {
                // Non-rounded path stretches the bitmap into coverRect; the left shadow image is
                // drawn over the cover only in this branch.
                canvas.drawBitmap(coverBitmap, null, coverRect, imagePaint);
                drawLeftShadow(canvas);
            }
        }
    }

    /**
     * Runs after drawCover in onDraw, so the gradient tints the cover. It is skipped for rounded
     * covers and for zero-size layouts, where the radius is 0.
     */
    private void drawGradient(Canvas canvas)
    {
        if (useRoundCorner)
            return;

        if (showGradient && gradientRadius > 0)
        {
            if (gradient == null)
            {
                gradient = new RadialGradient(gradientCenterX, gradientCenterY, gradientRadius, gradientStartColor,
                        gradientEndColor, Shader.TileMode.CLAMP);// 径向渐变（辐射渐变）
                gradientPaint.setShader(gradient);
            }
            canvas.drawRect(coverRect, gradientPaint);
        }
    }

    /**
     * By Java precedence the test reads: no cover, or (placeholder present, fade unfinished and
     * gradient on). The placeholder therefore stays visible under the fading cover until progress
     * reaches exactly 1.
     */
    private void drawDefaultCover(Canvas canvas)
    {
        if (useRoundCorner)
            return;

        if ((coverBitmap == null) || defaultCoverBitmap != null && animationProgress != 1.0f && showGradient)
        {
            // With no cover, alpha is forced back to opaque because setProgress may have lowered
            // it.
            if (coverBitmap == null)
                coverPaint.setAlpha(255);
            if (defaultCoverBitmap != null)
                canvas.drawBitmap(defaultCoverBitmap, null, defaultCoverRect, coverPaint);
        }
    }

    private void drawLeftShadow(Canvas canvas)
    {
        if (showLeftShadow && leftShadowBitmap != null)
        {
            canvas.drawBitmap(leftShadowBitmap, null, leftShadowRect, null);
        }
    }

    /**
     * Bounds are set only in onLayout, and only when bookCanListen was already true at that time.
     */
    public void drawListenIcon(Canvas canvas)
    {
        if (bookCanListen && listenDrawable != null)
        {
            listenDrawable.draw(canvas);
        }
    }

    /**
     * Anchors the badge to the cover's top edge, rankRightMargin in from the right edge, at the
     * fixed rank size from resources.
     */
    private void drawRankIcon(Canvas canvas)
    {
        if (rankDrawable != null) {
            int rankLeft = coverRect.right - rankRightMargin - rankWidth;
            int rankRight = coverRect.right - rankRightMargin;
            int rankTop = coverRect.top;
            int rankBottom = coverRect.top +rankHeight;
            rankRect.set(rankLeft, rankTop, rankRight, rankBottom);
            rankDrawable.setBounds(rankRect);
            rankDrawable.draw(canvas);
        }
    }

    /**
     * Paints the spine strip with the bottom-shadow color.
     */
    private void drawRightShadow(Canvas canvas)
    {
        if (showRightShadow)
        {
            canvas.drawRect(rightShadowRect, bottomShadowPaint);
        }
    }

    /**
     * In compact or expanded mode with needVoice set, the voice icon takes the bottom-left slot
     * and the text tag is not drawn.
     */
    private void drawTag(Canvas canvas)
    {
        if ((mode == MODE_COMPACT || mode == MODE_EXPANDED) && needVoice)
        {
            voiceDrawable.setBounds(coverRect.left + tagMargin, coverRect.bottom - tagMargin - voiceIconSize,
                    coverRect.left + tagMargin + voiceIconSize, coverRect.bottom - tagMargin);
            voiceDrawable.draw(canvas);
        } else if (!TextUtils.isEmpty(tagText))
        {
            // The tag box is the text height plus vertical padding on both sides, and the text
            // width plus horizontal padding on both sides, inset tagMargin from the cover's
            // bottom-left corner.
            int tagHeight = (int) (tagPaint.getFontMetrics().descent - tagPaint.getFontMetrics().ascent)
                    + tagVerticalPadding * 2;
            // 测量文字宽度
            int tagWidth = (int) tagPaint.measureText(tagText) + tagHorizontalPadding * 2;

            // 设置tag位置
            tagRect.set(coverRect.left + tagMargin, coverRect.bottom - tagMargin - tagHeight, coverRect.left
                    + tagMargin + tagWidth, coverRect.bottom - tagMargin);

            // 设置字体位置
            tagBaselineY = (int) (tagRect.centerY() - ((tagPaint.getFontMetrics().top +
                    tagPaint.getFontMetrics().bottom) / 2));

            // 字体居中
            tagTextX = tagRect.centerX() - (int) tagPaint.measureText(tagText) / 2;

            // 绘制tag
            tagBackground.setBounds(tagRect);
            // The baseline is the box center minus the midpoint of the font's top and bottom. For
            // top -12 and bottom 3 it sits 4.5 px below the center (truncated to int), which
            // centers the glyphs vertically.
            tagBackground.draw(canvas);
            canvas.drawText(tagText, tagTextX, tagBaselineY, tagPaint);
        }
    }

    /**
     * Called once from the constructor, before any layout or draw; every paint, drawable and rect
     * that the draw helpers use must be created here.
     */
    private void initResources()
    {
        resources = getResources();
        imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        coverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        bottomShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//底部阴影

        bottomLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);//底部线

        tagPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tagPaint.setTextSize(Util.dipToPixel(getContext(), 10));
        tagPaint.setColor(resources.getColor(R.color.item_book_tv_tag_operation_color));

        // Rounded tag background with a zero-width transparent stroke and a semi-transparent solid
        // fill.
        tagBackground = createTagDrawable(0, resources.getColor(R.color.transparent),
                resources.getDimensionPixelSize(R.dimen.round_corner_radius_2), Color.parseColor("#CCE8554D"));

        // The cast assumes these resources are bitmap drawables; their bitmaps become the default
        // placeholder and the left shadow.
        BitmapDrawable defaultDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.cover_default);
        if (defaultDrawable != null)
            defaultCoverBitmap = defaultDrawable.getBitmap();

        BitmapDrawable leftShadowDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.book_left_shadow);
        if (leftShadowDrawable != null)
            leftShadowBitmap = leftShadowDrawable.getBitmap();

        baseShadowDrawable = getResources().getDrawable(R.drawable.base_shadow_bg);
        shadowLeft = getResources().getDrawable(R.drawable.book_shadow_left);
        shadowTop = getResources().getDrawable(R.drawable.book_shadow_top);
        shadowRight = getResources().getDrawable(R.drawable.book_shadow_right);
        shadowBottom = getResources().getDrawable(R.drawable.book_shadow_bottom);
        listenDrawable = getResources().getDrawable(R.drawable.ic_can_listen);
        voiceDrawable = getResources().getDrawable(R.drawable.cover_voice);
        bottomLinePaint.setColor(resources.getColor(R.color.color_book_bottom_line));
        bottomShadowPaint.setColor(resources.getColor(R.color.color_book_bottom_shadow));

        boundsRect = new Rect();
        coverRect = new Rect();
        defaultCoverRect = new RectF();
        rightShadowRect = new RectF();
        leftShadowRect = new RectF();
        bottomRect = new RectF();
        bottomLineRect = new RectF();
        roundRect = new RectF();

        tagRect = new Rect();
        rankRect = new Rect();
        gradientStartColor = resources.getColor(R.color.item_book_cover_gradient_start_color);
        gradientEndColor = resources.getColor(R.color.item_book_cover_gradient_end_color);
        rankWidth = getResources().getDimensionPixelSize(R.dimen.item_book_horizontal_iv_rank_width);
        rankHeight = getResources().getDimensionPixelSize(R.dimen.item_book_horizontal_iv_rank_height);
        rankRightMargin = getResources().getDimensionPixelSize(R.dimen.item_book_horizontal_iv_rank_right_margin);

        // Clears no flags and adds anti-aliasing and bitmap filtering; it is applied only in the
        // rounded-corner draw path.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }

    /**
     * Cancelling here runs the FadeAnimation cancel override, leaving progress at 1.
     */
    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        if (animating && fadeAnimation != null)
        {
            fadeAnimation.cancel();
        }
    }

    /**
     * Order matters: shadows and the placeholder sit underneath, the cover and gradient come next,
     * then the badges and tag, and the spine strip, bottom line and listen icon end up on top.
     */
    @Override
    public void onDraw(Canvas canvas)
    {
        drawBookShadows(canvas);
        drawDefaultCover(canvas);
        drawCover(canvas);
        drawGradient(canvas);
        drawRankIcon(canvas);
        drawTag(canvas);
        drawOverlay(canvas);
        drawRightShadow(canvas);
        drawBottomLine(canvas);
        drawListenIcon(canvas);
    }

    /**
     * Rects are recomputed on every layout from the final size, so onDraw always sees geometry
     * that matches this layout.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        layoutRects(getWidth(), getHeight());

        if (listenDrawable != null && bookCanListen)
        {
            listenDrawable.setBounds(coverRect.left, coverRect.top + listenIconTopMargin, coverRect.left
                    + listenDrawable.getIntrinsicWidth(), coverRect.top + listenIconTopMargin
                    + listenDrawable.getIntrinsicHeight());
        }
    }

    /**
     * Derives the height from the width unless the parent fixes the height exactly, and compact
     * mode always derives it. For width 300: a single book gives 383, a standard ratio gives 404,
     * the non-standard ratio gives 432, a bottom shadow with standard ratio gives 323, and compact
     * mode gives 300.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (heightMode != MeasureSpec.EXACTLY || mode == MODE_COMPACT)
        {
            if (singleBook)
            {
                height = width * 1240 / 970;
            } else
            {
                if (showBottomShadow)
                {
                    height = (width * 4 / 5) * 1240 / (!useStandardRatio ? 860 : 920);
                } else
                {
                    height = width * 1240 / (!useStandardRatio ? 860 : 920);
                }
                if (mode == MODE_COMPACT)
                {
                    height = width;
                }
            }
        }

        // Rounded covers ignore all of the above and use a 4:3 height, 400 for width 300.
        setMeasuredDimension(width, useRoundCorner ? (width * 4 / 3) : height);

    }

    /**
     * Does not redraw; the clip takes effect in boundsRect on the next layout.
     */
    public void setAllowClip(boolean allowClip)
    {
        this.allowClip = allowClip;
    }

    /**
     * Keeps the drawable in baseShadowDrawable instead of passing it to the View background.
     */
    @Override
    public void setBackground(Drawable background)
    {
        baseShadowDrawable = background;
        invalidate();
    }

    /**
     * Listen icon bounds come from onLayout, so turning this on does not position the icon until
     * the next layout.
     */
    public void setBookCanListen(boolean isCanListen)
    {
        bookCanListen = isCanListen;
        refreshView();
    }

    public Bitmap getCoverBitmap() {
        return coverBitmap;
    }

    public int getLeftClip() {
        return leftClip;
    }

    /**
     * Ranks 1 to 3 get their own icon, and any other rank falls back to the rank 1 icon. Each call
     * loads a drawable through the app context.
     */
    public Drawable getRankDrawable(int rank) {
        switch (rank) {
            case 1:
                return PluginRely.getAppContext().getResources().getDrawable(R.drawable.icon_rank_1);
            case 2:
                return PluginRely.getAppContext().getResources().getDrawable(R.drawable.icon_rank_2);
            case 3:
                return PluginRely.getAppContext().getResources().getDrawable(R.drawable.icon_rank_3);
            default:
                return PluginRely.getAppContext().getResources().getDrawable(R.drawable.icon_rank_1);
        }
    }

    public int getRightClip() {
        return rightClip;
    }

    /**
     * Drives the cover fade: each frame passes the interpolated time (0 to 1) to setProgress, and
     * the listener keeps the animating flag up to date for onDetachedFromWindow.
     */
    public class FadeAnimation extends Animation
    {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t)
        {
            super.applyTransformation(interpolatedTime, t);

            applyProgress(BookCoverView.this, interpolatedTime);
        }

        @Override
        public void cancel()
        {
            super.cancel();

            applyProgress(BookCoverView.this, 1.0f);
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight)
        {
            super.initialize(width, height, parentWidth, parentHeight);

            setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    setAnimating(BookCoverView.this, false);
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }

                @Override
                public void onAnimationStart(Animation animation)
                {
                    setAnimating(BookCoverView.this, true);
                }
            });
        }
    }

    /**
     * Builds a rectangle drawable with the given corner radius, fill color and stroke;
     * initResources uses it for the tag background.
     */
    public Drawable createTagDrawable(int strokeWidth, int strokeColor, float corners, int solidColor) {
        GradientDrawable bgDrawable = new GradientDrawable();
        bgDrawable.setShape(GradientDrawable.RECTANGLE);
        bgDrawable.setCornerRadius(corners);
        bgDrawable.setColor(solidColor);
        bgDrawable.setStroke(strokeWidth, strokeColor);
        return bgDrawable;
    }

}

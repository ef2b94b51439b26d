/*
 * Previews a book excerpt or a book comment as shareable card pages in a bottom dialog and passes
 * the chosen page to UIShare. The constructor reads the Bundle built by createShareBundle into
 * fields. It then builds the pages: four templates for ideas, one for comments. Each page gets
 * user info or a star score, the idea text, the digest, book info and a QR code, and a cover
 * download starts whose completion repaints covers and blurred backgrounds. For idea type 2,
 * show() first posts the note to a server check and calls show() again when the result arrives.
 * For comment cards, show() opens UIShare and does not show this dialog.
 */
package com.torbedor.iReader.Platform.Share;

import http.HttpEvent;
import http.HttpEventListener;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.syhzx.txtFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.SharePageView;
import com.torbedor.iReader.View.box.NightShadowImageView;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.core.drm.DRMHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.DashTextView;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.iReader.ui.view.StarView;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.widget.ImageBlur;
import com.torbedor.net.HttpChannel;

import ee.BitmapUtil;
import util.QRCodeEncoder;
import util.StringUtil;

import image.ImageTarget;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import callback.ShareCallback;

import note.NoteContentChecker;

/**
 * Also listens to the tab strip, so that tab taps and ViewPager swipes keep each other in step.
 */
public class UIShareCard extends Dialog implements ShareTabView.OnTabClickListener {
    public ShareAdapter adapter;
    public ShareCallback shareCallback;
    /**
     * The raw arguments; besides readArguments, they are read again for the chapter id, the vote
     * count and ShareUtil.getReqFromBundle.
     */
    public Bundle args;
    public Activity activity;
    public int gravity, animStyle;
    public int shareMode;
    public ShareContentType contentType;
    /**
     * Bundle keys written by createShareBundle and read back in readArguments and bindPage; the
     * two must use the same keys.
     */
    public static final String KEY_BOOK_ID = "BookId";
    public static final String KEY_BOOK_NAME = "BookName";
    public static final String KEY_TITLE = "Title";
    public static final String KEY_IDEA = "Idea";
    public static final String KEY_DIGEST = "Digest";
    public static final String KEY_AUTHOR = "Author";
    public static final String KEY_BOOK_URL = "BookUrl";
    public static final String KEY_IMAGE_URL = "ImageUrl";
    public static final String KEY_IMAGE_PATH = "ImagePath";
    public static final String KEY_VOTE_NUM = "VoteNum";
    public static final String KEY_IDEA_TYPE = "IdeaType";
    public static final String KEY_CHAPTER_ID = "ChapterId";
    public static final int DEFAULT_TYPE = 1;

    public ShareTabView tabView;
    public ViewPager viewPager;
    public TextView cancelButton;
    public TextView shareButton;
    public LinearLayout buttonLayout;
    public FrameLayout rootLayout;
    public boolean nightMode;
    /**
     * Template pages in ViewPager order, built once by createPageViews; index i is template i,
     * except that comment cards have a single page bound as template 2.
     */
    public List<View> pageViews;

    public String coverUrl, bookId;
    public String imagePath;
    public String digest;
    public String bookName;
    public String author;
    public String ideaText;
    /**
     * Rich-text form of ideaText; when set, bindIdea prefers it over the plain string.
     */
    public CharSequence ideaSpanned;
    /**
     * The value 2 marks an idea whose text must pass the server note check before it is shown.
     */
    public int mIdeaType;
    /**
     * Set to false by updateCoverImages when no cached cover bitmap exists and the default
     * drawable is used instead.
     */
    public boolean coverLoaded = true;
    /**
     * Holds the note text waiting for the server check; ideaText only receives it after the check
     * returns 1.
     */
    public String noteContent;
    public boolean needsNoteCheck = false;
    /**
     * True while a check request is in flight; the share button refuses to share until the
     * callback clears it.
     */
    public boolean noteChecking = false;
    /**
     * Set before the request is sent, so that repeated show() calls start only one check;
     * onNoteCheckFailed resets it so that a later show() retries.
     */
    public boolean noteChecked = false;
    /**
     * Off-screen page rendered for the actual share image; it is rebuilt on each buildShareNote
     * call and always bound in day mode.
     */
    public SharePageView sharePage;
    /**
     * File path of the share image taken from the MessageReqNote; once the cover download
     * finishes, updateCoverImages re-renders sharePage into this file.
     */
    public String shareImageUrl;
    /**
     * Built by the first createQrBitmap call and returned for every page afterwards.
     */
    public Bitmap qrCodeBitmap;

    public UIShareCard(Activity context, int shareMode, ShareCallback cb, Bundle args, ShareContentType type) {
        super(context, R.style.DialogYesDimEnabled);
        this.activity = context;
        this.animStyle = R.style.Animation_menuAnim;
        this.gravity = Gravity.BOTTOM;
        this.shareMode = shareMode;
        this.shareCallback = cb;
        this.args = args;
        this.contentType = type;
        // The layout and all pages are built here, so fields set by the caller after construction
        // do not reach the pages.
        initViews(context);
    }

    /**
     * The order matters: readArguments must fill the fields before createPageViews binds them, and
     * the tab listener is attached before the adapter gives the pager its pages.
     */
    private void initViews(Context context) {
        FrameLayout root = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.share_card, null);
        setContentView(root);
        rootLayout = root;
        buttonLayout = (LinearLayout) root.findViewById(R.id.share_btn_layout);
        tabView = (ShareTabView) root.findViewById(R.id.share_book_tabhost);
        cancelButton = (TextView) root.findViewById(R.id.tv_cancel);
        shareButton = (TextView) root.findViewById(R.id.tv_share);

        this.viewPager = (ViewPager) root.findViewById(R.id.share_book_viewpager);
        // With four templates, a limit of 4 keeps every page alive, so the pages in pageViews stay
        // attached while the user swipes.
        viewPager.setOffscreenPageLimit(4);
        nightMode = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        // The drop shadow is only drawn in day mode.
        root.findViewById(R.id.view_shadow).setVisibility(nightMode ? View.GONE : View.VISIBLE);
        // A null type falls back to the idea card; every later branch compares against these two
        // values.
        if (this.contentType == null) {
            this.contentType = ShareContentType.SHARE_TYPE_IDEA;
        } else if (this.contentType == ShareContentType.SHARE_TYPE_COMMENT) {
            // comment cards are shared directly without showing this dialog's content
            rootLayout.setVisibility(View.GONE);
        }
        readArguments();
        bindListeners();
        adapter = new ShareAdapter(createPageViews());
        viewPager.setAdapter(adapter);
    }

    /**
     * Builds the argument Bundle that readArguments expects. Null or empty strings are stored as
     * "", so later reads get "" rather than null; chapterId is the exception and is stored as
     * given. Example: bookName null becomes "", and chapterId null stays null.
     */
    public static Bundle createShareBundle(String title, String bookName, String bookId
            , String chapterId, String idea, String digest, String author, String bookUrl
            , String imageUrl, String imagePath, int voteNum, int ideaType) {
        Bundle b = new Bundle();
        b.putString(KEY_TITLE, StringUtil.isEmptyNull(title) ? "" : title);
        b.putString(KEY_BOOK_NAME, StringUtil.isEmptyNull(bookName) ? "" : bookName);
        b.putString(KEY_BOOK_ID, StringUtil.isEmptyNull(bookId) ? "" : bookId);
        b.putString(KEY_CHAPTER_ID, chapterId);
        b.putString(KEY_IDEA, StringUtil.isEmptyNull(idea) ? "" : idea);
        b.putString(KEY_DIGEST, StringUtil.isEmptyNull(digest) ? "" : digest);
        b.putString(KEY_AUTHOR, StringUtil.isEmptyNull(author) ? "" : author);
        b.putString(KEY_BOOK_URL, StringUtil.isEmptyNull(bookUrl) ? "" : bookUrl);
        b.putString(KEY_IMAGE_URL, StringUtil.isEmptyNull(imageUrl) ? "" : imageUrl);
        b.putString(KEY_IMAGE_PATH, StringUtil.isEmptyNull(imagePath) ? "" : imagePath);
        b.putInt(KEY_VOTE_NUM, voteNum);
        b.putInt(KEY_IDEA_TYPE, ideaType);
        return b;
    }

    /**
     * Wires the cancel and share buttons and the pager; each of these handlers reports a click
     * event with the current bookName and bookId.
     */
    private void bindListeners() {
        tabView.setOnTabClickListener(this);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                EventMapData data = new EventMapData();
                data.page_type = "reading";
                data.page_name = bookName;
                data.page_key = bookId;
                data.cli_res_type = "cancel_share";
                data.block_type = "window";
                // Same block name as the share button's event, so that both clicks are grouped
                // under one window.
                data.block_name = "\u5212\u7ebf\u4e3b\u9898\u5f39\u7a97";
                Util.clickEvent(data);
                UIShareCard.this.dismiss();
                // Dismissing alone is not enough here: the Share singleton is also recycled, which
                // the share-button path leaves to UIShare.
                Share.getInstance().recycle();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                EventMapData data1 = new EventMapData();
                data1.page_type = "reading";
                data1.page_name = bookName;
                data1.page_key = bookId;
                data1.cli_res_type = "card_share";
                data1.block_type = "window";
                data1.block_name = "\u5212\u7ebf\u4e3b\u9898\u5f39\u7a97";
                Util.clickEvent(data1);
                // the note is still being reviewed, sharing has to wait
                if (noteChecking) {
                    APP.showToast(R.string.share_note_is_checking);
                    return;
                }
                // The share sheet is given a MessageReqNote rendered from the currently selected
                // template; see buildShareNote.
                UIShare share = new UIShare(activity);
                share.setShareData(null, buildShareNote());
                share.show();
                share.setOnShareListener(new UIShare.OnShareListener() {
                    @Override
                    public void onCancel() {
                        EventMapData data2 = new EventMapData();
                        data2.page_type = "reading";
                        data2.page_name = bookName;
                        data2.page_key = bookId;
                        data2.cli_res_type = "cancel_share";
                        data2.block_type = "window";
                        data2.block_name = "\u5206\u4eab\u5f39\u7a97";
                        Util.clickEvent(data2);
                    }

                    @Override
                    public void onShare(int shareType) {
                        EventMapData data2 = new EventMapData();
                        data2.page_type = "reading";
                        data2.page_name = bookName;
                        data2.page_key = bookId;
                        data2.cli_res_type = "share";
                        data2.block_type = "window";
                        data2.block_name = "\u5206\u4eab\u5f39\u7a97";
                        ArrayMap<String, String> ext = new ArrayMap<>();
                        ext.put("share_type", ShareUtil.getShareType(shareType));
                        data2.ext = ext;
                        Util.clickEvent(data2);
                        // Closes this dialog only once a share target is actually picked;
                        // cancelling the sheet leaves the card preview open.
                        UIShareCard.this.dismiss();
                    }
                });
                // statistics event for the card share
                ArrayMap<String, String> params = new ArrayMap<>();
                // The chapter id comes straight from args, because readArguments does not copy it
                // into a field; a null id is reported as "".
                String cid = args.getString(KEY_CHAPTER_ID);
                params.put("bid", TextUtils.isEmpty(bookId) ? "" : bookId);
                params.put("cid", TextUtils.isEmpty(cid) ? "" : cid);
                if (contentType != null && contentType == ShareContentType.SHARE_TYPE_COMMENT) {
                    params.put("type", "pic");
                } else {
                    // The type depends on whether an idea text survived readArguments or the note
                    // check, or only an excerpt is being shared.
                    params.put("type", TextUtils.isEmpty(ideaText) ? "shuzhai" : "xiangfa");
                }
                // The template id is the pager index, 0 to 3 for idea cards.
                params.put("tpl_id", String.valueOf(viewPager.getCurrentItem()));
                BEvent.event("cpl_share", params);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                EventMapData data = new EventMapData();
                data.page_type = "reading";
                data.page_name = bookName;
                data.page_key = bookId;
                data.cli_res_type = "line_theme";
                data.cli_res_id = String.valueOf(position);
                data.cli_res_name = "style-" + position;
                Util.clickEvent(data);
                tabView.selectTab(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * Blurs the cover into the page background for template 2 and for comment cards.
     */
    private void loadBlurredCover(final ImageTarget iv, final String imageUrl, int position) {
        // Only template 2 and comment cards use a blurred background, so other positions return
        // without work. The bitmap is looked up in the Volley cache by the path it is given, which
        // callers pass as imagePath; when that misses, the bundled default cover is blurred
        // instead.
        if (2 == position || contentType == ShareContentType.SHARE_TYPE_COMMENT) {
            Bitmap tempBitmap = VolleyLoader.getInstance().getCachedBitmap(imageUrl, 0, 0);
            if (tempBitmap == null) {
                tempBitmap = BitmapFactory.decodeResource(getContext().getResources(),
                        R.drawable.share_book_default_cover_icon);
            }
            final Bitmap blurred = ImageBlur.blur(tempBitmap, 30, 40, 5);
            // The blurred bitmap is applied on the UI thread because this method can be reached
            // from the cover download callback; a null target or a failed blur leaves the
            // background as it was.
            IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (iv != null && blurred != null) {
                        iv.setBlurBitmap(blurred);
                    }
                }
            });
        }
    }

    /**
     * Creates the QR code once and reuses it afterwards.
     */
    private Bitmap createQrBitmap(String qrUrl, String cachePath, int position) {
        // Only the first call builds the bitmap; later calls return the stored one whatever qrUrl
        // is. If encoding throws, the error is logged and null is returned, and the next call
        // tries again.
        if (qrCodeBitmap == null) {
            try {
                // The code is square, 50dp on each side, with colours from the light card palette
                // and the lowest error-correction level.
                int qrWidth = Util.dipToPixel(getContext(), 50);
                int qrHeight = qrWidth;
                qrCodeBitmap = QRCodeEncoder.createQRCode(qrUrl, qrWidth, qrHeight,
                        getContext().getResources().getColor(R.color.fcfcfc),
                        getContext().getResources().getColor(R.color.item_h1_text_color),
                        null, cachePath, ErrorCorrectionLevel.L);
            } catch (Throwable e) {
                LOG.e(e);
            }
        }
        return qrCodeBitmap;
    }

    /**
     * Joins the entries as key=value pairs separated by &, in the map's iteration order,
     * URL-encoding the values but not the keys. An entry whose key or value is empty is skipped.
     * Example: {a:"1", b:"", c:"x y"} gives "a=1&c=x+y", and an empty map gives "".
     */
    public static String buildQueryString(Map<String, String> params) {
        StringBuilder builder = new StringBuilder(10);
        builder.setLength(0);

        for (Map.Entry<String, String> item : params.entrySet()) {
            if (item == null) {
                continue;
            }
            String key = item.getKey();
            String value = item.getValue();
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                builder.append(item.getKey()).append("=")
                        .append(URLEncoder.encode(item.getValue())).append("&");
            }
        }
        String ret = builder.toString();

        // drop the trailing &
        if (ret.length() < 1) {
            return "";
        } else {
            // Each appended pair ends with &, so a non-empty result always has exactly one & to
            // strip.
            return ret.substring(0, ret.length() - 1);
        }
    }

    private void loadQrCode(ImageView iv, int position, boolean isDarkMode) {
        StringBuilder urlBuilder = new StringBuilder(URL.URL_SHARE_BASE);
        // Without a usable book id (empty or "0"), the QR code encodes only the base share URL,
        // with no book path or tracking parameters.
        if (!TextUtils.isEmpty(bookId) && !bookId.equals("0")) {
            urlBuilder.append("/share/").append(bookId);
            urlBuilder.append("?shareUsr=").append(Account.getInstance().getUserName());
            urlBuilder.append("&isCode=1");
            urlBuilder.append("&logCa=share_show");
            urlBuilder.append("&p2=").append(Device.P2);
        }
        String qrUrl = urlBuilder.toString();
        // The cache file name comes from the URL's hash, so the same book and user map to the same
        // cached QR file.
        String cacheFilePath = PATH.getCacheDirInternal() + qrUrl.hashCode() + "_dr";
        int padding = Util.dipToPixel(getContext(), 1);
        // The right padding is one pixel smaller than the other sides.
        iv.setPadding(padding, padding, padding - 1, padding);
        iv.setBackgroundColor(getContext().getResources().getColor(R.color.fcfcfc));
        iv.setImageBitmap(createQrBitmap(qrUrl, cacheFilePath, position));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        onUserActivity();
        return super.dispatchKeyEvent(e);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        onUserActivity();
        return super.dispatchTouchEvent(e);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent e) {
        onUserActivity();
        return super.dispatchTrackballEvent(e);
    }

    private void checkNoteContent() {
        // Both flags are raised before the request is sent: noteChecking blocks sharing, and
        // noteChecked stops show() from sending a second request.
        noteChecking = true;
        noteChecked = true;
        String url = URL.appendURLParam(URL.URL_SHARE_NOTE_CHECK);
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("content", noteContent);
        NoteContentChecker.addSignature(params);
        PluginRely.IPluginHttpListener httpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int eventId, Object data, Object... objects) {
                // Any callback clears noteChecking, including event ids that no case handles.
                noteChecking = false;
                switch (eventId) {
                    // Event id 0 is treated as a failed request.
                    case 0:
                        onNoteCheckFailed();
                        break;
                    // For event id 5, the response body is parsed as JSON. A non-zero code fails
                    // the check; otherwise the integer body is passed on as the verdict. A
                    // non-string payload also fails, but JSON that parses to null is ignored.
                    case 5:
                        if (data != null && data instanceof String) {
                            JSONObject jobj = JSON.parseObject((String) data);
                            if (jobj != null) {
                                int code = jobj.getIntValue("code");
                                if (code != 0) {
                                    onNoteCheckFailed();
                                } else {
                                    int res = jobj.getIntValue("body");
                                    onNoteCheckResult(res);
                                }
                            }
                        } else {
                            onNoteCheckFailed();
                        }
                        break;
                }
            }
        };
        try {
            // The content and signature go out as a form-style query string built by
            // buildQueryString; an encoding failure is reported through the same failure path as a
            // bad response.
            PluginRely.postUrlString(false, url, httpListener, null, buildQueryString(params));
        } catch (UnsupportedEncodingException e) {
            LOG.e(e);
            onNoteCheckFailed();
        }
    }

    private void onUserActivity() {
        activity.onUserInteraction();
    }

    private void onNoteCheckFailed() {
        // Clearing noteChecked lets the next show() send the check again; the dialog is closed if
        // it is already visible.
        noteChecked = false;
        APP.hideProgressDialog();
        PluginRely.showToast(R.string.share_note_check_fail);
        if (isShowing()) {
            dismiss();
        }
    }


    /**
     * A verdict of 1 passes the note: ideaText becomes noteContent and every page is rebound. Any
     * other value leaves ideaText empty, so the cards show only the excerpt, and a toast explains
     * why. In both cases show() is called again, and because noteChecked is now true it displays
     * the dialog.
     */
    private void onNoteCheckResult(final int res) {
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean usable = (res == 1);
                ideaText = usable ? noteContent : "";
                if (!StringUtil.isEmptyNull(ideaText)) {
                    ideaSpanned = ZyEditorHelper.fromHtml(ideaText);
                }
                bindAllPages(false);
                // The pages already exist, so notifyDataSetChanged only refreshes the pager;
                // bindAllPages has already updated their text.
                adapter.notifyDataSetChanged();
                if (!usable) {
                    APP.showToast(R.string.share_note_check_not_pass);
                }
                UIShareCard.this.show();
            }
        });
    }

    public enum ShareContentType {
        SHARE_TYPE_IDEA,
        SHARE_TYPE_COMMENT,
    }

    /**
     * For idea cards, ideaText is always cleared here; a type-2 idea is kept in noteContent until
     * the server check passes. For comment cards the text stays and is also parsed as HTML into
     * ideaSpanned.
     */
    private void readArguments() {
        bookId = args.getString(KEY_BOOK_ID);
        ideaText = args.getString(KEY_IDEA);
        imagePath = args.getString(KEY_IMAGE_PATH);
        digest = args.getString(KEY_DIGEST);
        bookName = args.getString(KEY_BOOK_NAME);
        coverUrl = args.getString(KEY_IMAGE_URL);
        author = args.getString(KEY_AUTHOR);
        mIdeaType = args.getInt(KEY_IDEA_TYPE);
        if (ShareContentType.SHARE_TYPE_IDEA == contentType) {
            if (2 == mIdeaType) {
                noteContent = ideaText;
                needsNoteCheck = true;
            }
            ideaText = "";
        } else if (ShareContentType.SHARE_TYPE_COMMENT == contentType) {
            if (!StringUtil.isEmptyNull(ideaText)) {
                ideaSpanned = ZyEditorHelper.fromHtml(ideaText);
            }
        }
    }

    /**
     * Assumes the page layout contains both text views; a null page is ignored.
     */
    private void bindBookInfo(SharePageView pageView, String bookName, String author) {
        if (pageView != null) {
            TextView tvName = (TextView) pageView.findViewById(R.id.id_book_name);
            tvName.setText(bookName);
            TextView tvAuthor = (TextView) pageView.findViewById(R.id.id_book_author);
            tvAuthor.setText(author);
        }
    }

    /**
     * An empty digest hides the digest view, overriding whatever bindUserInfo or bindCommentScore
     * set earlier in bindPage.
     */
    private void bindDigest(SharePageView pageView, String digest) {
        if (pageView != null) {
            if (!TextUtils.isEmpty(digest)) {
                pageView.digestView.setVisibility(View.VISIBLE);
                pageView.digestView.setText(digest);
            } else {
                pageView.digestView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Downloads the cover if it is not cached yet, then refreshes the pages.
     */
    private void ensureCover() {
        if (pageViews == null || pageViews.size() < 1) {
            return;
        }
        // The cache file name comes from the cover URL's hash, or from the book id's when there is
        // no URL. The same URL therefore always maps to the same file and is downloaded only once.
        if (TextUtils.isEmpty(imagePath)) {
            // Example: with no cover URL and book id 42, the path is the cache dir plus the hash
            // of "bid_42".
            imagePath = PATH.getCacheDirInternal()
                    + (TextUtils.isEmpty(coverUrl) ? ("bid_" + bookId) : coverUrl).hashCode();
        }
        if (!FILE.isExist(imagePath)) {
            String downloadUrl = coverUrl;
            // With no cover URL, the cover is fetched from the cover-download endpoint for the
            // book id instead.
            if (StringUtil.isEmpty(coverUrl) && !StringUtil.isEmpty(bookId)) {
                downloadUrl = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + bookId);
            }
            HttpChannel mHttpChannel = new HttpChannel();
            mHttpChannel.setOnHttpEventListener(new HttpEventListener() {
                @Override
                public void onHttpEvent(HttpEvent event, int eventId, Object arg2) {
                    switch (eventId) {
                        // Event ids 0 and 7 both repaint the covers and ask for the share image to
                        // be re-saved; other events are ignored.
                        case 0:
                            updateCoverImages(true, false);
                            break;
                        case 7:
                            updateCoverImages(true, false);
                            break;
                    }
                }
            });
            mHttpChannel.download(downloadUrl, imagePath);
        } else {
            // The cached file already exists, so the covers are applied without re-saving the
            // share image.
            updateCoverImages(false, false);
        }
    }

    /**
     * saveCover asks for sharePage to be re-rendered into shareImageUrl. isNoteNeed limits the
     * update to sharePage alone, which is how buildShareNote uses it. The work is posted to the UI
     * thread because the download callback may arrive on another thread.
     */
    private void updateCoverImages(final boolean saveCover, final boolean isNoteNeed) {
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                coverLoaded = true;
                // The cover is read from the Volley cache keyed by the file path, not by the cover
                // URL.
                Bitmap cover = VolleyLoader.getInstance().getCachedBitmap(imagePath, 0, 0);
                if (cover == null) {
                    coverLoaded = false;
                    cover = VolleyLoader.getInstance().get(getContext(),
                            R.drawable.img_book_cover_default);
                }
                if (!isNoteNeed) {
                    int count = pageViews.size();
                    for (int i = 0; i < count; i++) {
                        MultiShapeView coverImage = (MultiShapeView) pageViews.get(i)
                                .findViewById(R.id.id_book);
                        coverImage.setImageBitmap(cover);
                        // Each page receives its own index, so loadBlurredCover only blurs
                        // template 2 here.
                        loadBlurredCover(((SharePageView) pageViews.get(i)).getBackground(),
                                imagePath, i);
                    }
                }
                if (sharePage != null) {
                    MultiShapeView coverImage = (MultiShapeView) sharePage
                            .findViewById(R.id.id_book);
                    coverImage.setImageBitmap(cover);
                    // The share page is blurred according to the pager's current item, which
                    // matches the template buildShareNote chose for idea cards.
                    loadBlurredCover(sharePage.getBackground(), imagePath,
                            viewPager.getCurrentItem());
                    if (saveCover && !TextUtils.isEmpty(shareImageUrl)) {
                        // Re-rendering the page overwrites the share image, so a share that
                        // started before the download finished picks up the real cover.
                        Bitmap shareBitmap = BitmapUtil.fromView(sharePage);
                        BitmapUtil.save(shareBitmap, shareImageUrl);
                    }
                }
            }
        });
    }

    /**
     * With no idea text the whole idea block is hidden. Template 3 gets an extra 6.6dp of bottom
     * padding under the text.
     */
    private void bindIdea(SharePageView pageView, int pageIndex) {
        if (pageView != null) {
            DashTextView tvIdea = (DashTextView) pageView.findViewById(R.id.id_book_idea);
            if (StringUtil.isEmptyNull(ideaText)) {
                pageView.ideaLayout.setVisibility(View.GONE);
            } else {
                if (ideaSpanned == null) {
                    tvIdea.setText(ideaText);
                } else {
                    tvIdea.setText(SpannableStringBuilder.valueOf(ideaSpanned));
                }
                if (pageIndex == 3) {
                    tvIdea.setPadding(0, 0, 0, Util.dipToPixel(getContext(), 6.6f));
                }
                pageView.ideaLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds the template pages once: one for comments, four otherwise.
     */
    public List<View> createPageViews() {
        // Runs once; later calls return the same list, so the adapter and the fields always point
        // to the same page objects.
        if (pageViews == null) {
            pageViews = new ArrayList<>();
            int size = ShareContentType.SHARE_TYPE_COMMENT == contentType ? 1 : 4;
            for (int i = 0; i < size; i++) {
                SharePageView pageView = new SharePageView(activity);
                int pageType = i;
                if (contentType == ShareContentType.SHARE_TYPE_COMMENT) {
                    // Comment cards reuse the layout of template 2, which also turns on the
                    // blurred background in loadBlurredCover.
                    pageType = 2;
                }
                pageView.initView(false, contentType == ShareContentType.SHARE_TYPE_COMMENT, nightMode, pageType);
                if (contentType == ShareContentType.SHARE_TYPE_COMMENT) {
                    pageView.findViewById(R.id.share_book_scroll_layout).setPadding(0, 0, 0, 0);
                }
                bindPage(pageView, nightMode, pageType);
                pageViews.add(pageView);
            }
            // The cover is resolved only after all pages exist, because ensureCover iterates over
            // pageViews.
            ensureCover();
        }
        return pageViews;
    }

    /**
     * Rebinds every page by its list index after ideaText changes, and fills in imagePath the same
     * way ensureCover does if it is still empty.
     */
    private void bindAllPages(boolean force) {
        if (TextUtils.isEmpty(imagePath)) {
            imagePath = PATH.getCacheDirInternal()
                    + (TextUtils.isEmpty(coverUrl) ? ("bid_" + bookId) : coverUrl).hashCode();
        }
        for (int i = 0; i < pageViews.size(); i++) {
            SharePageView pageView = (SharePageView) pageViews.get(i);
            bindPage(pageView, nightMode, i);
        }
    }

    /**
     * The order matters for the digest view: bindUserInfo hides it and bindCommentScore shows it,
     * then bindDigest sets the final visibility from the digest text.
     */
    private void bindPage(SharePageView pageView, boolean nightMode, int position) {
        if (pageView == null) {
            return;
        }
        if (contentType == ShareContentType.SHARE_TYPE_COMMENT) {
            bindCommentScore(pageView, args.getInt(KEY_VOTE_NUM));
        } else {
            // The header name prefers the nickname, then the user name, then a fixed fallback. The
            // suffix depends on whether ideaText is empty, and the date comes from the DRM clock.
            if (!TextUtils.isEmpty(Account.getInstance().getNickName())) {
                bindUserInfo(pageView, Account.getInstance().getUserAvatar(), Account
                        .getInstance().getNickName()
                        + (TextUtils.isEmpty(ideaText) ? "的摘录" : "的读书手札"), Util
                        .getDateStr(new Date(DRMHelper.getCurrentTime())));
            } else if (!TextUtils.isEmpty(Account.getInstance().getUserName())) {
                bindUserInfo(pageView, Account.getInstance().getUserAvatar(), Account
                        .getInstance().getUserName()
                        + (TextUtils.isEmpty(ideaText) ? "的摘录" : "的读书手札"), Util
                        .getDateStr(new Date(DRMHelper.getCurrentTime())));
            } else {
                bindUserInfo(pageView, Account.getInstance().getUserAvatar(), "我" + (TextUtils.isEmpty(ideaText) ? "的摘录" : "的读书手札"),
                        Util.getDateStr(new Date(DRMHelper.getCurrentTime())));
            }
        }

        bindIdea(pageView, position);
        bindDigest(pageView, digest);
        bindBookInfo(pageView, bookName, author);
        bindQrCode(pageView, position);
    }

    /**
     * isDarkMode is true only for template 3 while the app is not in night mode.
     */
    private void bindQrCode(SharePageView pageView, int position) {
        if (pageView != null) {
            boolean isDarkMode = false;
            ImageView iv = (ImageView) pageView.findViewById(R.id.id_iv_qr_code);
            if (!ConfigMgr.getInstance().getGeneralConfig().mEnableNight && position == 3) {
                isDarkMode = true;
            }
            loadQrCode(iv, position, isDarkMode);
        }
    }

    private void bindCommentScore(SharePageView pageView, int score) {
        if (pageView != null) {
            pageView.userInfoLayout.setVisibility(View.GONE);
            pageView.digestView.setVisibility(View.VISIBLE);
            StarView sv = (StarView) pageView.findViewById(R.id.id_share_comment);
            // The vote count is drawn as a rating against a maximum of 5; the user header is
            // hidden for comment cards.
            sv.setScore(5.0f, score);
        }
    }

    private void bindUserInfo(SharePageView pageView, String avatar, String userName, String time) {
        if (pageView != null) {
            pageView.digestView.setVisibility(View.GONE);
            pageView.userInfoLayout.setVisibility(View.VISIBLE);
            MultiShapeView ivCover = (MultiShapeView) pageView.findViewById(R.id.id_user_cover);
            Util.setCover(ivCover, avatar);
            TextView tvName = (TextView) pageView.findViewById(R.id.id_user_name);
            tvName.setText(userName);
            TextView tvTime = (TextView) pageView.findViewById(R.id.id_share_time);
            tvTime.setText(time);
        }
    }

    /**
     * Builds a fresh off-screen copy of the selected template for the share image: template 2 for
     * comments, otherwise the pager's current item, always in day mode. It then queues the cover
     * for that copy alone and turns it into a MessageReqNote. shareImageUrl is remembered so a
     * later cover download can re-save the image.
     */
    public MessageReqNote buildShareNote() {
        sharePage = new SharePageView(getContext());
        int position;
        if (contentType == ShareContentType.SHARE_TYPE_COMMENT) {
            position = 2;
        } else {
            position = viewPager.getCurrentItem();
        }
        sharePage.initView(true, contentType == ShareContentType.SHARE_TYPE_COMMENT, false, position);
        bindPage(sharePage, false, position);
        updateCoverImages(false, true);

        MessageReqNote note = ShareUtil.getReqFromBundle(sharePage, args);
        shareImageUrl = note.mImageURL;
        return note;
    }

    @Override
    public void onTabSelected(int position) {
        // Steps one page at a time from the current index (mod 4) to the tapped tab, firing
        // onPageSelected on each step. Example: current 1, tab 3 gives offset 2, so setCurrentItem
        // is called with 2 and then 3.
        int viewPosition = viewPager.getCurrentItem() % 4;
        int offset = position - viewPosition;
        for (int i = 0; i < (offset > 0 ? offset : -offset); i++) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + (offset > 0 ? 1 : -1));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void show() {
        // A comment card never shows this dialog: when pages exist, the single page and its share
        // note go straight to the share sheet.
        if (contentType == ShareContentType.SHARE_TYPE_COMMENT) {
            if (pageViews == null || pageViews.size() < 1) {
                return;
            }
            UIShare share = new UIShare(activity);
            share.setShareData(pageViews.get(0), buildShareNote());
            share.show();
        } else {
            // The window is made full-screen at the bottom gravity, with the menu animation, only
            // on the first show; listeners and the note check below still run on each call.
            if (!isShowing()) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.gravity = gravity;
                getWindow().setAttributes(lp);
                if (animStyle != 0) {
                    getWindow().setWindowAnimations(animStyle);
                }
                if (contentType == ShareContentType.SHARE_TYPE_IDEA) {
                    // The delay lets the dialog lay out, so that the view positions read by the
                    // guide are measured.
                    viewPager.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (UIShareCard.this.isShowing()) {
                                // The guide overlay appears only once, tracked by a stored flag,
                                // and only while the dialog is still showing.
                                boolean showTip = SPHelperTemp.getInstance().getBoolean("guideNew13", false);
                                if (!showTip) {
                                    final FrameLayout guideLayout = new FrameLayout(activity);
                                    ImageView guideImage = new NightShadowImageView(activity);
                                    guideImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                                    guideImage.setImageResource(R.drawable.guide_idea_share_center);
                                    guideLayout.setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View arg0, MotionEvent arg1) {
                                            // any touch dismisses the guide
                                            if (guideLayout.getParent() != null) {
                                                BookSHUtil.removeFromParent(guideLayout);
                                            }
                                            // Returning false lets the touch continue to the views
                                            // beneath after the guide is removed.
                                            return false;
                                        }
                                    });


                                    FrameLayout.LayoutParams guideLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                                            Util.dipToPixel2(APP.getAppContext(), 64));
                                    // The guide is positioned against the card on the currently
                                    // selected page.
                                    View scrollLayout = (View) pageViews.get(viewPager.getCurrentItem()).findViewById(R.id.share_book_scroll_layout);

                                    // center the guide when there is too little room below the card
                                    if (buttonLayout.getTop() - viewPager.getTop() - scrollLayout.getBottom() < Util.dipToPixel2(APP.getAppContext(), 10)) {
                                        guideLayoutParams.gravity = Gravity.CENTER;
                                    } else {
                                        // Centres the 64dp guide on the card. Example: pager top
                                        // 100, card top 20, card height 400 and guide height 64
                                        // give 100 + 20 + 200 - 32 = 288.
                                        guideLayoutParams.topMargin = viewPager.getTop() + scrollLayout.getTop()
                                                + scrollLayout.getHeight() / 2 - guideLayoutParams.height / 2;
                                        guideLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                                    }
                                    guideLayout.addView(guideImage, guideLayoutParams);
                                    rootLayout.addView(guideLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                                    SPHelperTemp.getInstance().setBoolean("guideNew13", true);

                                }
                            }
                            if (UIShareCard.this.isShowing() && !UIShareCard.this.needsNoteCheck) {
                                // A one-time privacy toast, skipped while a note still has to pass
                                // the server check.
                                boolean showNotePrivate = SPHelperTemp.getInstance().getBoolean("privateNoe", false);
                                if (!showNotePrivate) {
                                    APP.showToast(R.string.share_note_private);
                                    SPHelperTemp.getInstance().setBoolean("privateNoe", true);
                                }
                            }

                        }
                    }, 250);
                }

            }

            UIShareCard.this.setOnCancelListener(new OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Both cancel and dismiss close the navigation bar again when the host is the
                    // TXT reader activity.
                    if (activity != null && activity instanceof Activity_BookBrowser_TXT) {
                        SystemBarUtil.closeNavigationBar(activity);
                    }
                }
            });


            UIShareCard.this.setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (activity != null && activity instanceof Activity_BookBrowser_TXT) {
                        SystemBarUtil.closeNavigationBar(activity);
                    }
                }
            });
            // On the first call the check is started and the method returns without showing.
            // onNoteCheckResult later calls show() again; noteChecked is then true, so the dialog
            // appears.
            if (needsNoteCheck && !TextUtils.isEmpty(noteContent)) {
                if (!noteChecked) {
                    // the dialog is shown again once the check has finished
                    APP.showProgressDialog("");
                    checkNoteContent();
                    return;
                }
                APP.hideProgressDialog();
            }
            // The progress dialog from the check is always hidden before the dialog itself is
            // shown.
            APP.hideProgressDialog();
            super.show();
        }
    }
}

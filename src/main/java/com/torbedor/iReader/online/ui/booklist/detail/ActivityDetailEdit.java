/*
 * Shows a book list's detail screen and lets the user edit the list's name, its description, each
 * book's introduction, its visibility and whether others may add books. loadFromServer requests
 * the detail. httpListener parses the reply into detailBean through parseDetail, and
 * refreshDetailViews fills the header and the list on the UI thread. Name and introduction edits
 * open a WindowBookListEdit under window id 900000010 and are sent by submitUpdate;
 * UpdateResponseListener reports back through the static accessors. Visibility and add-permission
 * changes go through showPopupMenu and write detailBean before each request. detailBean is shared
 * by all these paths and is null or partial until a load succeeds, so most actions check it first.
 */
package com.torbedor.iReader.online.ui.booklist.detail;

import net.HttpCallback;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import views.ViewBuilder;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.guide.GuideUI;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.ui.view.widget.titlebar.ImageMenu;
import com.torbedor.iReader.ui.window.WindowBookListEdit;
import com.torbedor.iReader.ui.window.WindowControl;

import util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import booklist.BookListAdapter;
import booklist.BookListParser;
import booklist.BookListRequest;
import booklist.BookListUtil;
import booklist.NetworkUtil;
import booklist.PopupMenuWindow;
import navigation.BookListInviteHelper;
import d7.BookListShareHelper;
import toolbar.ToolbarHelper;

public class ActivityDetailEdit extends AbsActivityDetail {
    public static final String EDIT_DETAIL_SHOW_KEY = "editDetailShow";
    /**
     * Static, so it outlives the activity instance. onCreate clears it and onActivityResult sets
     * it after a book add; finish then returns result code 4359 ahead of any other result.
     */
    public static boolean sNeedResultOk = false;
    /**
     * Set to true after each successful name, description, visibility, add-permission or book-add
     * change. This class only ever sets it to true and never clears it.
     */
    public static boolean sDataChanged = false;
    /**
     * 100dp converted to pixels once, when the class is loaded, using the application context.
     */
    public static final int POP_MIN_WIDTH = Util.dipToPixel2(APP.getAppContext(), 100);
    public PlayTrendsView playTrendsView;

    public EditText nameEdit;
    public EditText introduceEdit;
    public String bookListName;

    public TextView collectNumView;
    public TextView commentNumView;
    public TextView likeNumView;

    public LinearLayout commentLayout;
    public ImageView switchImage;
    public TextView addBookView;
    public GuideUI guideView;
    /**
     * Counts successful visibility switches. finish reports canShare only when the count is odd,
     * so the net visibility differs from the start. Example: public to private to public gives 2,
     * so no visibility result is sent.
     */
    public int changeCount;
    /**
     * Starts as STATUS_NORMAR; showNormalStatus sets it back after an edit succeeds.
     */
    public Status status;
    public ImageMenu publicMenu;

    public enum Status {
        STATUS_EDIT,
        STATUS_NORMAR
    }

    public ActivityDetailEdit() {
        status = Status.STATUS_NORMAR;
        changeCount = 0;
    }

    /**
     * Static accessors let UpdateResponseListener clear the flag, reach the window control and
     * call private helpers. setRequesting returns the value it stored.
     */
    public static boolean setRequesting(ActivityDetailEdit edit, boolean requesting) {
        edit.requesting = requesting;
        return requesting;
    }

    public static WindowControl getControlOf(ActivityDetailEdit edit) {
        return edit.mControl;
    }

    /**
     * Goes through runOnUiThread, so it can be called from the network callback.
     */
    public static void hideWindow(ActivityDetailEdit edit) {
        edit.hideEditWindowPosted();
    }

    /**
     * Applies the submitted name and description once the server has accepted them.
     */
    public static void onUpdateSuccess(ActivityDetailEdit edit, String name, String description) {
        edit.applyNameAndDescription(name, description);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Cleared here because the static flag would otherwise carry a book-add result from an
        // earlier instance into this one's finish.
        sNeedResultOk = false;
        Intent intent = getIntent();
        // The extras are read before super.onCreate, so bookListId and bookListName are already
        // set for whatever the base class runs during creation.
        bookListId = intent.getStringExtra("bookListId");
        bookListName = intent.getStringExtra("bookListName");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void bindLayout() {
        setContentView(R.layout.booklist_detail_edit);
    }

    @Override
    public void initViews() {
        super.initViews();
        // The header holds the counters, name, description and switches. It is added as a list
        // header so it scrolls with the books.
        headerView = View.inflate(APP.getAppContext(), R.layout.booklist_detail_edit_head, null);

        collectNumView = headerView.findViewById(R.id.booklist_collect_num_tv);
        commentLayout = headerView.findViewById(R.id.ll_comment);
        // commentNumTv from the base class and commentNumView point at the same TextView.
        commentNumTv = commentNumView = headerView.findViewById(R.id.booklist_comment_num_tv);
        likeNumView = headerView.findViewById(R.id.booklist_like_num_tv);
        countTv = headerView.findViewById(R.id.booklist_tag_tv);
        statusTv = headerView.findViewById(R.id.booklist_name_tv);
        headerTitleTv = headerView.findViewById(R.id.booklist_intruduce_tv);
        headerCountTv = headerView.findViewById(R.id.ask_booklist_tv);
        headerSubTitleTv = headerView.findViewById(R.id.booklist_time_tv);
        addBookView = headerView.findViewById(R.id.add_book);
        switchImage = headerView.findViewById(R.id.booklist_switch_iv);
        nameEdit = headerView.findViewById(R.id.booklist_name_etv);
        introduceEdit = headerView.findViewById(R.id.booklist_intruduce_etv);
        listView.addHeaderView(headerView);

        // The add-permission icon starts in its closed look until refreshDetailViews reads
        // mCanAdd.
        applyReplenishDrawable(R.drawable.booklist_replenish_close);
        // A null adapter keeps the list empty until a detail response builds a BookListAdapter.
        listView.setAdapter(null);
    }

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.booklist_detail_edit);
        mToolbar.inflateMenu(R.menu.menu_booklistdetail_edit);

        // The play indicator is sized from dimensions. It is tinted with the theme title color
        // instead of applying a theme itself, and is registered with ToolbarHelper after it is
        // added to the toolbar.
        playTrendsView = new PlayTrendsView(this);
        playTrendsView.setViewCustom(getResources().getDimensionPixelSize(R.dimen.audio_play_trend_long),
                getResources().getDimensionPixelSize(R.dimen.audio_play_trend_itempad),
                getResources().getDimensionPixelSize(R.dimen.audio_play_trend_item_width_bookshelf));
        playTrendsView.setApplyTheme(false);
        playTrendsView.setAnimColor(getResources().getColor(R.color.color_dark_text_secondary));
        playTrendsView.setColorFilter(ThemeManager.getInstance().getColor(R.color.theme_big_title_color));
        int padding = (int) getResources().getDimension(R.dimen.play_icon_padding);
        playTrendsView.setPadding(padding, padding, padding, padding);
        mToolbar.addCustomView(playTrendsView);
        ToolbarHelper.attachPlayTrends(playTrendsView);
    }

    @Override
    public String getRequestParam() {
        // Always "true"; loadFromServer passes the same literal straight to requestDetail.
        return "true";
    }

    @Override
    public void setNoNetClickListener() {
        super.setNoNetClickListener();
        // All header click targets share itemClickListener; onViewClick compares the clicked view
        // against these same fields.
        commentLayout.setOnClickListener(itemClickListener);
        statusTv.setOnClickListener(itemClickListener);
        headerTitleTv.setOnClickListener(itemClickListener);
        rightContentTv.setOnClickListener(itemClickListener);
        switchImage.setOnClickListener(itemClickListener);
        addBookView.setOnClickListener(itemClickListener);

        // Name input is capped at 15 characters and the description view at 1000.
        Util.limitInputLength(nameEdit, 15);
        Util.limitInputLength(headerTitleTv, 1000);

        // While a finger is down on the description field, its parent may not intercept the touch,
        // so the multi-line field scrolls instead of the list. ACTION_UP hands control back, and
        // returning false lets the EditText still handle the event.
        introduceEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // When list scrolling stops, the soft keyboard is hidden so it does not stay over the
        // list.
        listView.setIOnScrollIdleListener(new ViewLoadMore.OnScrollIdleListener() {
            @Override
            public void onScrollIdle() {
                UiUtil.hideVirtualKeyboard(APP.getAppContext(), listView);
            }
        });
    }

    /**
     * 刷新书单数据
     */
    public HttpCallback httpListener = new HttpCallback() {
        // Only message type 5 with a non-null body is handled: the string is parsed into
        // detailBean and the views are refreshed. Any other type, or a null body, leaves the
        // screen as it was.
        @Override
        public void onHttpEvent(int msgType, Object objValue) {
            switch (msgType) {
                // 数据刷新成功
                case 5:
                    if (objValue != null) {
                        String jsonData = (String) objValue;
                        //解析数据
                        parseDetail(jsonData);
                        //刷新view
                        refreshDetailViews();
                    }
                    break;
            }
        }

    };

    /**
     * Returns the header to read-only mode. The name and description TextViews come back, the edit
     * fields hide and add-book is enabled again. The toolbar title and the public menu are then
     * reset from detailBean before the adapter redraws.
     */
    public void showNormalStatus() {
        status = Status.STATUS_NORMAR;
        setAddBookEnabled(true);
        statusTv.setVisibility(View.VISIBLE);
        nameEdit.setVisibility(View.GONE);
        headerTitleTv.setVisibility(View.VISIBLE);
        introduceEdit.setVisibility(View.GONE);
        updatePublicMenuVisibility();
        mToolbar.setTitle(APP.getString(R.string.booklist_detail_edit));
        notifyAdapterChanged();
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Does nothing until refreshDetailViews has created listAdapter.
     */
    public void notifyAdapterChanged() {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        return super.handleMessage(msg);
    }

    @Override
    public void finish() {
        // sNeedResultOk wins, so after a book add only 4359 is returned. Otherwise 4361 with
        // canShare (the current mIsPublic string) is returned only for an odd changeCount and a
        // loaded bean; in every other case no result is set here.
        if (sNeedResultOk) {
            setResult(4359);
        } else if (changeCount % 2 == 1 && detailBean != null) {
            Intent intent = new Intent();
            intent.putExtra("canShare", detailBean.mBeanUpdate.mIsPublic);
            setResult(4361, intent);
        }
        super.finish();
    }

    /**
     * Draws the add-permission state as a 20dp square drawable above three spaces of text in
     * rightContentTv. The bitmap comes from VolleyLoader by resource id.
     */
    @SuppressWarnings("deprecation")
    private void applyReplenishDrawable(int succ) {
        Bitmap bitmap = VolleyLoader.getInstance().get(APP.getAppContext(), succ);
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        int widthHight = Util.dipToPixel2(getApplicationContext(), 20);
        drawable.setBounds(0, 0, widthHight, widthHight);
        rightContentTv.setGravity(Gravity.CENTER_VERTICAL);
        rightContentTv.setText("   ");
        rightContentTv.setCompoundDrawables(null, drawable, null, null);
    }

    private void parseDetail(String jsonData) {
        // detailBean is replaced before parsing. A reply whose msg is not OK therefore leaves an
        // empty BeanDetail rather than null, and a JSONException part way through keeps the fields
        // parsed so far.
        detailBean = new BeanDetail();
        try {
            JSONObject json = new JSONObject(jsonData);
            // getString throws when msg is missing, which ends in the catch with the empty bean.
            String msg = json.getString("msg");
            if ("OK".equalsIgnoreCase(msg)) {
                JSONObject body = json.getJSONObject("body");
                //解析bean信息
                detailBean = BookListParser.parseDetail(body);

                // A null from the parser ends parsing and leaves detailBean null, which makes
                // refreshDetailViews show noNetView.
                if (detailBean == null) {
                    return;
                }
                // totalBookCount comes from the update sub-bean, not from the size of the books
                // array.
                totalBookCount = detailBean.mBeanUpdate.mTotalBookCount;

                //解析book信息
                JSONArray bookArray = body.getJSONArray("books");
                detailBean.mDetailBookList = BookListParser.parseBooks(bookArray);

                //解析补书列表
                JSONObject addition = body.getJSONObject("addition_books");
                detailBean.mBeanUpdate.mTotalRepNum = addition.optInt("total");
                JSONArray replenish = addition.getJSONArray("addition_books");
                detailBean.mReplenishBookList = BookListParser.parseReplenishBooks(replenish);
            }
        } catch (JSONException e) {
            LOG.e(e);
        }
    }

    /**
     * Opens the edit window in mode 2 to change one book's introduction. Gestures stay off until
     * the window closes.
     */
    public void onBookItemClick(final BeanDetailBook book) {
        setGuestureEnable(false);
        final WindowBookListEdit editWindow = new WindowBookListEdit(ActivityDetailEdit.this);
        editWindow.setIntruduce(book.mBookIntruduce);
        editWindow.setCurrentType(2);
        editWindow.setIBookListClickListener(new WindowBookListEdit.IBookListClickListener() {
            @Override
            public void onClickComplete(WindowBookListEdit.Content content) {
                // When the clicked book's id is found in the list, its temp data is marked changed
                // and given the new text. The current name and description are then resent
                // unchanged, so both go as null and hasSelectedBooks lets an empty description
                // through.
                if (editWindow.getCurrentType() == 2) {
                    Iterator<AbsBeanDetail> iterator = detailBean.mDetailBookList.iterator();
                    while (iterator.hasNext()) {
                        AbsBeanDetail beanDetail = iterator.next();
                        if (book.mBookId.equals(beanDetail.mBookId)) {
                            BeanDetailBook.TempData tempData = book.temp;
                            tempData.changed = true;
                            tempData.description = content.description;
                        }
                    }
                    submitUpdate(detailBean.mBeanUpdate.mName, detailBean.mBeanUpdate.mDescription);
                }
            }

            @Override
            public void onClickCancel() {
                // Cancel closes the window at once and restores gestures without sending anything.
                hideEditWindowNow();
            }
        });
        mControl.show(900000010, editWindow);
    }

    /**
     * The enabled and disabled states differ in text color and background as well as in
     * clickability.
     */
    private void setAddBookEnabled(boolean enable) {
        if (enable) {
            addBookView.setEnabled(true);
            addBookView.setTextColor(APP.getResources().getColor(R.color.color_common_text_accent));
            addBookView.setBackgroundResource(R.drawable.booklist_add_book_selector);
        } else {
            addBookView.setEnabled(false);
            addBookView.setTextColor(APP.getResources().getColor(R.color.color_dark_text_disable));
            addBookView.setBackgroundResource(R.drawable.booklist_add_book_unalbe);
        }
    }

    /**
     * Posted with runOnUiThread because httpListener calls it from the network callback.
     */
    private void refreshDetailViews() {
        runOnUiThread(new Runnable() {
            @Override
            @SuppressLint("SetTextI18n")
            public void run() {
                // A null bean means the reply could not be used, so the no-network view is shown
                // and nothing else changes.
                if (detailBean == null) {
                    noNetView.setVisibility(View.VISIBLE);
                    return;
                } else {
                    noNetView.setVisibility(View.GONE);
                }
                // mType 2 shows headerCountTv and 1 hides it; any other value leaves it as it was.
                if (2 == detailBean.mType) {
                    headerCountTv.setVisibility(View.VISIBLE);
                } else if (1 == detailBean.mType) {
                    headerCountTv.setVisibility(View.GONE);
                }

                // pageIndex advances on every refresh, even when the list is empty.
                pageIndex += 1;
                if (detailBean.mDetailBookList != null && detailBean.mDetailBookList.size() > 0) {
                    onBooksCounted(detailBean.mDetailBookList.size());
                    listView.setVisibility(View.VISIBLE);
                    // A new adapter is built on each refresh rather than the old one being
                    // updated. The load-more listener is attached only when books exist.
                    listAdapter = new BookListAdapter(null, detailBean.mDetailBookList, ActivityDetailEdit.this, true, bookListId);
                    listAdapter.setType(detailBean.mType);
                    listView.setILoadMoreListener(loadMoreListener);
                    listView.setAdapter(listAdapter);
                    listAdapter.notifyDataSetChanged();
                } else {
                    onBooksCounted(0);
                }
                //设置创建时间
                String timeStr = BookListUtil.formatTime(detailBean.mCreateTime + "");
                headerSubTitleTv.setText(timeStr);
                countTv.setText(APP.getString(R.string.booklist_detail_tag) + detailBean.mTag);
                collectNumView.setText(detailBean.mFavNum + "");
                commentNumView.setText(detailBean.mCommentNum + "");
                likeNumView.setText(detailBean.mLikeNum + "");
                statusTv.setText(detailBean.mBeanUpdate.mName);
                // bookListName is updated from the server name, so later replenish and comment
                // actions use the current title.
                bookListName = detailBean.mBeanUpdate.mName;
                setIntroduceView(detailBean.mBeanUpdate.mDescription);

                // Only "yes" in any case shows the open icon; any other value, null included,
                // shows the closed one.
                if ("yes".equalsIgnoreCase(detailBean.mBeanUpdate.mCanAdd)) {
                    applyReplenishDrawable(R.drawable.booklist_replenish_open);
                } else {
                    applyReplenishDrawable(R.drawable.booklist_replenish_close);
                }

                // Only "public" in any case counts as visible. Any other value hides the public
                // menu and shows the invisible icon.
                if ("public".equalsIgnoreCase(detailBean.mBeanUpdate.mIsPublic)) {
                    if (publicMenu != null && publicMenu.getMenuView() != null) {
                        publicMenu.getMenuView().setVisibility(View.VISIBLE);
                    }
                    switchImage.setImageResource(R.drawable.booklist_switch_icon_visible);
                } else {
                    if (publicMenu != null && publicMenu.getMenuView() != null) {
                        publicMenu.getMenuView().setVisibility(View.GONE);
                    }
                    switchImage.setImageResource(R.drawable.booklist_switch_icon_invisible);
                }
            }


        });
    }

    /**
     * Left empty without calling super or setIntent, so getIntent keeps returning the original
     * intent and nothing reloads.
     */
    @Override
    public void onNewIntent(Intent intent) {

    }

    private void setIntroduceView(String intruduce) {
        // Empty text shows the add-description prompt in the accent color instead of the
        // description.
        if (TextUtils.isEmpty(intruduce)) {
            headerTitleTv.setText(APP.getString(R.string.booklist_detail_add_description));
            headerTitleTv.setTextColor(APP.getResources().getColor(R.color.color_common_text_accent));
        } else {
            headerTitleTv.setText(intruduce);
            headerTitleTv.setTextColor(APP.getResources().getColor(R.color.color_common_text_primary));
        }
        // After the next layout, text longer than three lines is cut at the end of the third line
        // minus one character and given an ellipsis. Example: if the third line ends at offset
        // 120, characters 0 to 118 are kept, followed by "...". The listener removes itself first
        // so the layout caused by setText does not run it again.
        headerTitleTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headerTitleTv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (headerTitleTv.getLineCount() > 3) {
                    int offset = headerTitleTv.getLayout().getLineEnd(2);
                    String text = headerTitleTv.getText().subSequence(0, offset - 1) + "...";
                    headerTitleTv.setText(text);
                }
            }
        });
    }

    /**
     * No-op until listAdapter exists.
     */
    private void setAdapterEnabled(boolean enable) {
        if (listAdapter != null) {
            listAdapter.setEnabled(enable);
        }
    }


    @Override
    public void onViewClick(View v) {
        // The replenish list needs a loaded bean, an id and a name. bookListName may come from the
        // intent or from the last refresh.
        if (v == loadMoreLayout) {
            if (detailBean == null
                    || TextUtils.isEmpty(bookListId) || TextUtils.isEmpty(bookListName)) {
                APP.showToast(R.string.tip_net_error);
                return;
            }
            BookListShareHelper.openReplenish(APP.getCurrActivity(),
                    detailBean.mBeanUpdate.mTotalRepNum, bookListId, bookListName, detailBean.mBeanUpdate.mCanAdd);
        } else if (v == statusTv || v == headerTitleTv) {//编辑书单
            showEditNameDialog();
        } else if (v == commentLayout) {
            // Opening comments needs only the bean and the id.
            if (detailBean == null
                    || TextUtils.isEmpty(bookListId)) {
                APP.showToast(R.string.tip_net_error);
                return;
            }
            BookListInviteHelper.openComment(ActivityDetailEdit.this,
                    bookListId, detailBean.mBeanUpdate.mName, detailBean.mBeanUpdate.mCanAdd);
        } else if (v == noNetView) {
            // When Device.getNetType returns -1, only the no-network toast is shown; otherwise the
            // detail is requested again.
            int network = Device.getNetType();
            if (network == -1) {
                APP.showToast(R.string.booklist_nonet_toast);
                return;
            }
            loadFromServer();
        } else if (v == switchImage) {//切换可看不可看
            // The first popup entry is the for-all string and the second is the for-self string.
            // showPopupMenu maps the first to "public" and the second to "private".
            String self = APP.getString(R.string.booklist_detail_for_self);
            String all = APP.getString(R.string.booklist_detail_for_all);
            showPopupMenu(switchImage, all, self);
        } else if (v == rightContentTv) {
            // Here the first entry is open and the second is close, mapping to mCanAdd "yes" and
            // "no".
            String left = APP.getString(R.string.booklist_detail_close);
            String right = APP.getString(R.string.booklist_detail_open);
            showPopupMenu(rightContentTv, right, left);
        } else if (v == addBookView) {//添加书籍
            // Request code 4358 comes back in onActivityResult, which resets the screen.
            startAddBook(2, 4358);
        }
    }

    /**
     * Mode 1 edits the list name and description. The name is prefilled from the shown title, and
     * a missing description becomes an empty string.
     */
    private void showEditNameDialog() {
        if (detailBean == null) return;
        setGuestureEnable(false);
        final WindowBookListEdit editWindow = new WindowBookListEdit(ActivityDetailEdit.this);
        editWindow.setCurrentType(1);
        if (statusTv.getText() != null) {
            editWindow.setBookListName(statusTv.getText().toString());
        }
        String introduce = detailBean.mBeanUpdate.mDescription;
        if (TextUtils.isEmpty(introduce)) {
            editWindow.setIntruduce("");
        } else {
            editWindow.setIntruduce(introduce);
        }

        editWindow.setIBookListClickListener(new WindowBookListEdit.IBookListClickListener() {
            @Override
            public void onClickComplete(WindowBookListEdit.Content content) {
                if (editWindow.getCurrentType() == 1) {
                    WindowBookListEdit.BookListContent bookListContent = (WindowBookListEdit.BookListContent) content;
                    // A name that is blank after trimming is refused before any request is sent.
                    if (TextUtils.isEmpty(bookListContent.name.trim())) {
                        APP.showToast(APP.getString(R.string.booklist_detail_name_is_empty));
                        return;
                    }
                    submitUpdate(bookListContent.name, bookListContent.description);
                }
            }

            @Override
            public void onClickCancel() {
                hideEditWindowNow();
            }
        });
        mControl.show(900000010, editWindow);
    }

    /**
     * Set while an info update is in flight, so repeated taps send only one request. It is cleared
     * by UpdateResponseListener or by the refusal in submitUpdate.
     */
    public boolean requesting = false;

    /**
     * Sends only fields that differ from detailBean; an unchanged value goes as null. Example:
     * name "A" kept and description "x" changed to "y" sends (null, "y"). Returns quietly while a
     * request is running or the network is unavailable.
     */
    private void submitUpdate(String name, String description) {
        if (requesting) return;
        if (NetworkUtil.isNetworkUnavailable()) return;
        if (detailBean == null) {
            APP.showToast(R.string.tip_net_error);
            return;
        }
        // The flag is raised before the empty-description check, so the refusal path clears it
        // again.
        requesting = true;
        BookListRequest api = new BookListRequest();
        String newName = name;
        if (detailBean.mBeanUpdate.mName.equals(name)) {
            newName = null;
        }
        String newDescription = description;
        if (detailBean.mBeanUpdate.mDescription.equals(description)) {
            newDescription = null;
        }
        // newDescription is empty whenever description is, so this refuses an empty description
        // unless some book introduction was edited.
        if (StringUtil.isEmpty(newDescription) && StringUtil.isEmpty(description) &&
                !hasSelectedBooks()) {
            APP.showToast("书单描述不能为空");
            requesting = false;
            return;
        }
        api.updateInfo(newName, newDescription, detailBean, new UpdateResponseListener(this, name, description));
    }

    /**
     * True when any BeanDetailBook in the list has its temp changed flag set.
     */
    private boolean hasSelectedBooks() {
        if (detailBean != null) {
            ArrayList<AbsBeanDetail> list = detailBean.mDetailBookList;
            if (list != null && list.size() > 0) {
                Iterator<AbsBeanDetail> iterator = list.iterator();
                while (iterator.hasNext()) {
                    AbsBeanDetail absBeanDetail = iterator.next();
                    if (absBeanDetail instanceof BeanDetailBook) {
                        if (((BeanDetailBook) absBeanDetail).temp.changed) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Does nothing until detailBean is loaded; publicMenu and its view are null-checked before
     * use.
     */
    private void updatePublicMenuVisibility() {
        if (detailBean != null) {
            //可见状态
            if ("public".equalsIgnoreCase(detailBean.mBeanUpdate.mIsPublic)) {
                if (publicMenu != null && publicMenu.getMenuView() != null) {
                    publicMenu.getMenuView().setVisibility(View.VISIBLE);
                }
                //隐藏状态
            } else {
                if (publicMenu != null && publicMenu.getMenuView() != null) {
                    publicMenu.getMenuView().setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Back and toolbar navigation both come here. An open edit window is closed first; otherwise
     * the activity finishes.
     */
    private void onBackPressedExit() {
        if (mControl != null && mControl.isShowing(900000010)) {
            hideEditWindowPosted();
        } else {
            finish();
        }
    }

    /**
     * Gestures, turned off when an edit window opens, are turned back on as it closes. This
     * variant goes through runOnUiThread for callers on other threads.
     */
    private void hideEditWindowPosted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setGuestureEnable(true);
                mControl.dissmiss(900000010);
            }
        });
    }

    /**
     * Direct variant, used by the window's cancel callbacks.
     */
    private void hideEditWindowNow() {
        setGuestureEnable(true);
        mControl.dissmiss(900000010);
    }

    /**
     * The adapter is enabled for the redraw that showNormalStatus triggers, then disabled again in
     * a posted runnable that runs after the current work on the handler's thread. The bean is then
     * updated so later submitUpdate calls compare against the new values.
     */
    private void applyNameAndDescription(String name, String description) {
        sDataChanged = true;
        setAdapterEnabled(true);
        showNormalStatus();
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                setAdapterEnabled(false);
            }
        });
        detailBean.mBeanUpdate.mName = name;
        detailBean.mBeanUpdate.mDescription = description;

        statusTv.setText(name);
        setIntroduceView(description);
        APP.showToast(APP.getString(R.string.booklist_detail_update_sucess));
    }

    @SuppressLint("InflateParams")
    private void showPopupMenu(final View src, final String inviteStr, final String cancelStr) {
        // The popup width fits the wider label at 12sp plus 15dp of padding on each side, and is
        // at least 100dp. Example at density 2: labels of 60px and 80px give 80 + 60 = 140px,
        // which is raised to the 200px minimum.
        Paint paint = new Paint();
        paint.setTextSize(Util.sp2px(APP.getAppContext(), 12.0F));
        float inviteWidth = paint.measureText(inviteStr);
        float cancelWidth = paint.measureText(cancelStr);
        float textWidth = Math.max(inviteWidth, cancelWidth);
        float defaultPad = Util.dipToPixel(APP.getAppContext(), 15.0F) * 2;
        textWidth += defaultPad;
        float popupWidth = Math.max(textWidth, Util.dipToPixel(APP.getAppContext(), 100.0F));
        // A negative y offset equal to the anchor's height makes the drop-down start at the
        // anchor's top rather than below it.
        int heights = -src.getMeasuredHeight();
        int resId;
        // The night layout is chosen when night mode is on in the general config.
        if (ConfigMgr.getInstance().getGeneralConfig().mEnableNight) {
            resId = R.layout.booklist_detail_pop_switch_night;
        } else {
            resId = R.layout.booklist_detail_pop_switch;
        }

        final PopupMenuWindow popup = new PopupMenuWindow(ViewBuilder.inflate(IreaderApplication.getInstance(),
                resId), (int) popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFirstText(inviteStr);
        popup.setSecondText(cancelStr);
        popup.setOnPopupClickListener(new PopupMenuWindow.OnPopupClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                // The first entry sets mCanAdd to "yes" or mIsPublic to "public", and the second
                // sets "no" or "private". A choice equal to the current value sends nothing.
                if (view == popup.getFirstView()) {
                    if (NetworkUtil.isNetworkUnavailable()) return;

                    if (src == rightContentTv) {
                        if (detailBean == null) {
                            APP.showToast(R.string.tip_net_error);
                            return;
                        }

                        if ("yes".equalsIgnoreCase(detailBean.mBeanUpdate.mCanAdd)) {
                            return;
                        }
                        // The new value goes into detailBean before updateSettings is called.
                        // oldCanAdd restores it on a non-ok msg, a null body, a parse error or
                        // message type 0, so the bean keeps the change only after the server
                        // accepts it.
                        final String oldCanAdd = detailBean.mBeanUpdate.mCanAdd;
                        detailBean.mBeanUpdate.mCanAdd = "yes";
                        BookListRequest api = new BookListRequest();
                        api.updateSettings(detailBean, new HttpCallback() {
                            @Override
                            public void onHttpEvent(int msgType, Object objValue) {
                                switch (msgType) {
                                    case 5:
                                        try {
                                            if (objValue != null) {
                                                String jsonData = (String) objValue;
                                                JSONObject json = new JSONObject(jsonData);
                                                String msg = json.getString("msg");
                                                // Only a msg of "ok" in any case keeps the change,
                                                // and the icon update is posted with runOnUiThread.
                                                if ("ok".equalsIgnoreCase(msg)) {
                                                    sDataChanged = true;
                                                    APP.showToast(APP.getString(R.string.booklist_detail_name_can_add));
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            applyReplenishDrawable(R.drawable.booklist_replenish_open);
                                                        }
                                                    });
                                                } else {
                                                    // A reply that parses but is not ok restores the old
                                                    // value without a toast.
                                                    detailBean.mBeanUpdate.mCanAdd = oldCanAdd;
                                                }
                                            } else {
                                                detailBean.mBeanUpdate.mCanAdd = oldCanAdd;
                                                APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                                            }
                                        } catch (Exception e) {
                                            detailBean.mBeanUpdate.mCanAdd = oldCanAdd;
                                            APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                                        }
                                        break;
                                    // Message type 0 restores the old value and shows the failure
                                    // toast.
                                    case 0:
                                        detailBean.mBeanUpdate.mCanAdd = oldCanAdd;
                                        APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                                        break;
                                }
                            }
                        });
                    } else if (src == switchImage) {//对所有人可见
                        if (detailBean == null) {
                            APP.showToast(R.string.tip_net_error);
                            return;
                        }

                        if ("public".equalsIgnoreCase(detailBean.mBeanUpdate.mIsPublic)) {
                            return;
                        }
                        // Same pattern as the add-permission branch, applied to mIsPublic.
                        final String oldIsPublic = detailBean.mBeanUpdate.mIsPublic;
                        detailBean.mBeanUpdate.mIsPublic = "public";
                        BookListRequest api = new BookListRequest();
                        api.updateSettings(detailBean, new HttpCallback() {
                            @Override
                            public void onHttpEvent(int msgType, Object objValue) {
                                switch (msgType) {
                                    case 5:
                                        try {
                                            if (objValue != null) {
                                                String jsonData = (String) objValue;
                                                JSONObject json = new JSONObject(jsonData);
                                                String msg = json.getString("msg");
                                                if ("ok".equalsIgnoreCase(msg)) {
                                                    sDataChanged = true;
                                                    // Only visibility changes count toward changeCount,
                                                    // which finish reads.
                                                    changeCount++;
                                                    APP.showToast(APP.getString(R.string.booklist_detail_name_all_see));
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (publicMenu != null && publicMenu.getMenuView() != null) {
                                                                publicMenu.getMenuView().setVisibility(View.VISIBLE);
                                                            }
                                                            switchImage.setImageResource(R.drawable.booklist_switch_icon_visible);
                                                        }
                                                    });
                                                } else {
                                                    detailBean.mBeanUpdate.mIsPublic = oldIsPublic;
                                                }
                                            } else {
                                                detailBean.mBeanUpdate.mIsPublic = oldIsPublic;
                                                APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                                            }
                                        } catch (Exception e) {
                                            detailBean.mBeanUpdate.mIsPublic = oldIsPublic;
                                            APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                                        }
                                        break;
                                    case 0:
                                        detailBean.mBeanUpdate.mIsPublic = oldIsPublic;
                                        APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                                        break;
                                }
                            }
                        });
                    }
                } else if (view == popup.getSecondView()) {
                    if (NetworkUtil.isNetworkUnavailable()) return;

                    if (src == rightContentTv) {
                        if (detailBean == null) {
                            APP.showToast(R.string.tip_net_error);
                            return;
                        }

                        if ("no".equalsIgnoreCase(detailBean.mBeanUpdate.mCanAdd)) {
                            return;
                        }
                        // Mirror of the "yes" branch: it sets "no" and restores oldCanAdd on
                        // failure.
                        final String oldCanAdd = detailBean.mBeanUpdate.mCanAdd;
                        detailBean.mBeanUpdate.mCanAdd = "no";
                        BookListRequest api = new BookListRequest();
                        api.updateSettings(detailBean, new HttpCallback() {
                            @Override
                            public void onHttpEvent(int msgType, Object objValue) {
                                switch (msgType) {
                                    case 5:
                                        try {
                                            if (objValue != null) {
                                                String jsonData = (String) objValue;
                                                JSONObject json = new JSONObject(jsonData);
                                                String msg = json.getString("msg");
                                                if ("ok".equalsIgnoreCase(msg)) {
                                                    sDataChanged = true;
                                                    APP.showToast(APP.getString(R.string.booklist_detail_name_can_not_add));
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            applyReplenishDrawable(R.drawable.booklist_replenish_close);
                                                        }
                                                    });
                                                } else {
                                                    detailBean.mBeanUpdate.mCanAdd = oldCanAdd;
                                                }
                                            } else {
                                                detailBean.mBeanUpdate.mCanAdd = oldCanAdd;
                                                APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                                            }
                                        } catch (Exception e) {
                                            detailBean.mBeanUpdate.mCanAdd = oldCanAdd;
                                            APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                                        }
                                        break;
                                    case 0:
                                        detailBean.mBeanUpdate.mCanAdd = oldCanAdd;
                                        APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                                        break;
                                }
                            }
                        });
                    } else if (src == switchImage) {
                        if (detailBean == null) {
                            APP.showToast(R.string.tip_net_error);
                            return;
                        }

                        // Skipped only when the list is already private; any other value is
                        // switched.
                        if ("private".equalsIgnoreCase(detailBean.mBeanUpdate.mIsPublic)) {
                            return;
                        }
                        final String oldIsPublic = detailBean.mBeanUpdate.mIsPublic;
                        detailBean.mBeanUpdate.mIsPublic = "private";
                        BookListRequest api = new BookListRequest();
                        api.updateSettings(detailBean, new HttpCallback() {
                            @Override
                            public void onHttpEvent(int msgType, Object objValue) {
                                switch (msgType) {
                                    case 5:
                                        try {
                                            if (objValue != null) {
                                                String jsonData = (String) objValue;
                                                JSONObject json = new JSONObject(jsonData);
                                                String msg = json.getString("msg");
                                                if ("ok".equalsIgnoreCase(msg)) {
                                                    sDataChanged = true;
                                                    // Each successful switch in either direction adds
                                                    // one, so the parity tells whether visibility
                                                    // differs from the start.
                                                    changeCount++;
                                                    APP.showToast(APP.getString(R.string.booklist_detail_name_self_see));
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (publicMenu != null && publicMenu.getMenuView() != null) {
                                                                publicMenu.getMenuView().setVisibility(View.GONE);
                                                            }
                                                            switchImage.setImageResource(R.drawable.booklist_switch_icon_invisible);
                                                        }
                                                    });
                                                } else {
                                                    detailBean.mBeanUpdate.mIsPublic = oldIsPublic;
                                                }
                                            } else {
                                                detailBean.mBeanUpdate.mIsPublic = oldIsPublic;
                                                APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                                            }
                                        } catch (Exception e) {
                                            detailBean.mBeanUpdate.mIsPublic = oldIsPublic;
                                            APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                                        }
                                        break;
                                    case 0:
                                        detailBean.mBeanUpdate.mIsPublic = oldIsPublic;
                                        APP.showToast(APP.getString(R.string.booklist_detail_update_fail));
                                        break;
                                }
                            }
                        });
                    }
                }
            }
        });
        // Exceptions from showAsDropDown are caught and ignored.
        try {
            popup.showAsDropDown(src, 0, heights);
        } catch (Exception e) {
            // 忽略异常
        }
    }


    @Override
    public void loadFromServer() {
        // The request object is created on first use and reused for later reloads.
        if (bookListApi == null) {
            bookListApi = new BookListRequest();
        }
        //获取详情拉取
        bookListApi.requestDetail(bookListId, "true", httpListener);
    }

    @Override
    public boolean onToolMenuItemClick(final MenuItem item) {
        // Rapid repeated taps are consumed with no effect. Otherwise every menu item starts
        // sharing before the base handling runs.
        if (Util.inQuickClick()) {
            return true;
        }
        share();
        return super.onToolMenuItemClick(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Whatever the add-book screen's result code, both flags are set and the screen state
            // and toolbar are rebuilt.
            case 4358:
                sDataChanged = true;
                sNeedResultOk = true;
                resetState();
                initToolbar();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here, so an open edit window closes before the activity can
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressedExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        // A showing guide takes the back key first and is only dismissed, leaving the screen open.
        if (guideView != null && guideView.isShowing() && e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            guideView.dismiss();
            return true;
        }
        return super.dispatchKeyEvent(e);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Toolbar navigation behaves like the back key.
     */
    @Override
    public void onNavigationClick(View src) {
        onBackPressedExit();
    }

}

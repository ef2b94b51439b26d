/*
 * Hosts the reading page: a native LayoutCore does the layout, and the fragment receives native
 * callbacks through the JNI interfaces it implements. IdeaListAdapter turns a list of IdeaBean
 * items into recycled rows, with IdeaViewHolder caching each row's views. Avatars load
 * asynchronously, and a row click either opens an edit dialog (private ideas) or an online detail
 * page (all others). Two static wrappers hold the fragment only through a WeakReference, so
 * callbacks arriving after it is collected are dropped. The page ad and patch HTML callbacks
 * return null, and onNightChanged does nothing.
 */
package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.syhzx.txtFree.R;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIChapterGraphKeywordCallback;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.AnimateCircleImageView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.DrawableCover;

import utils.BitmapUtil;
import utils.StringUtil;
import utils.VipIconUtil;

import controller.BookBrowserController;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import profile.UserProfileManager;

import presenter.BookBrowserPresenter;

import idea.IdeaDialog;
import idea.IdeaMarkController;

import model.IdeaBean;

import database.IdeaDbManager;

import listener.FragmentListener;

public class BookBrowserFragment extends BaseFragment<BookBrowserPresenter>
    implements GlobalObserver.EpubFontSwitchObserver, JNIEventCallback, JNITokenLoader,
    FragmentListener, JNIChapterGraphKeywordCallback {
    /**
     * Groups String constants under one name; as compile-time constants they are read as
     * ActivityResultKeys.X without any instance of this inner class.
     */
    public class ActivityResultKeys {
        public static final String BEFORE_CLOSE_KEY = "before_close";
        public static final String CALLBACK_KEY = "callback";
        public static final String DATA_KEY = "data";
        public static final String LOCATION_KEY = "location";
    }

    /**
     * Pair of callbacks for a list footer: implementers get onDataStart, and later the ListView
     * together with the loaded idea list.
     */
    public interface FooterRetryCallback {
        void onDataLoaded(ListView listView, ArrayList<IdeaBean> ideaList);

        void onDataStart();
    }

    /**
     * Forwards read-config changes to the fragment without holding a strong reference, so a
     * listener kept by the idea mark controller does not keep a closed page alive.
     */
    public static class ConfigChangeListener implements IdeaMarkController.IdeaMarkListener {
        public WeakReference<BookBrowserFragment> fragmentRef;

        public ConfigChangeListener(BookBrowserFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onReadConfigChanged(boolean hl, ArrayList<Integer> configIds) {
            // Checks the reference, its referent and layoutCore, because the fragment may already
            // be collected or not yet laid out when the change arrives.
            if (fragmentRef != null && fragmentRef.get() != null
                && fragmentRef.get().layoutCore != null) {
                int curConfigId = getConfigId(fragmentRef.get());
                // Re-layout happens only when the current config is among the changed ones: with
                // configIds [3, 5], a current id of 5 triggers applyConfigChange and 4 does
                // nothing. The hl flag is not consulted here.
                if (configIds.contains(curConfigId)) {
                    fragmentRef.get().layoutCore.applyConfigChange();
                }
            }
        }
    }

    /**
     * Weak forwarding wrapper around the fragment's own keyword loader, so the native side can
     * keep this object without pinning the fragment.
     */
    public static class WeakChapterKeywordCallback implements JNIChapterGraphKeywordCallback {
        public WeakReference<BookBrowserFragment> fragmentRef;

        public WeakChapterKeywordCallback(BookBrowserFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public List<String> loadChapterGraphKeyword(int chapIndex) {
            BookBrowserFragment fragment = fragmentRef.get();
            if (fragment != null) {
                return fragment.loadChapterGraphKeyword(chapIndex);
            }
            // Null once the fragment has been collected, so the caller must accept a null keyword
            // list.
            return null;
        }
    }

    /**
     * Row holder for a header row: all idea-row fields plus a title text view.
     */
    public static class HeaderViewHolder extends IdeaViewHolder {
        public TextView titleView;

        public HeaderViewHolder() {
            super();
        }
    }

    /**
     * Caches one row's child views so that a recycled convertView skips findViewById; getView
     * finds it again through the view tag.
     */
    public static class IdeaViewHolder {
        public AnimateCircleImageView avatarView;
        public TextView contentView;
        public TextView countAnimView;
        public View dividerLine;
        public ImageView authorIcon;
        public TextView levelView;
        public ViewGroup rootLayout;
        public ImageView permissionIcon;
        /**
         * Local cache path of the avatar last requested for this row; the async image response
         * must match it before its bitmap is shown.
         */
        public String avatarPath;
        public TextView upCountView;
        public ImageView upIcon;
        public TextView userNameView;
        public ImageView vipIcon;

        public IdeaViewHolder() {}
    }

    public class IdeaListAdapter extends BaseAdapter {
        /**
         * Selects the dark or light text colors in getView; it takes effect only for rows bound
         * afterwards.
         */
        public boolean darkMode;
        public ArrayList<IdeaBean> ideas;
        /**
         * When false, every badge, level and like view is hidden for all rows.
         */
        public boolean showVipBadge;

        /**
         * One shared listener set on the name, avatar, level and VIP views. Because setting a
         * listener makes those views clickable, taps on them are consumed there and never reach
         * the row's detail handler.
         */
        public NoOpClickListener clickListener = new NoOpClickListener();

        /**
         * 无实际业务逻辑的点击监听类
         */
        public class NoOpClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {

            }
        }

        /**
         * Keeps the caller's list itself rather than a copy, so a later append in updateIdeas also
         * changes the caller's list.
         */
        public IdeaListAdapter(ArrayList<IdeaBean> ideas, boolean darkMode, boolean showVipBadge) {
            this.ideas = ideas;
            this.darkMode = darkMode;
            this.showVipBadge = showVipBadge;
        }

        /**
         * Opens an idea: private ideas get an in-place edit dialog, all others launch the online
         * detail page. Both paths then log two analytics events, unless the quick-click guard
         * returns first.
         */
        private void showIdeaDetail(final IdeaBean idea, final int postion) {
            if (Util.inQuickClick()) { // 点击过快不处理
                return;
            }
            // Private idea branch: the edit dialog decides, from the old and new visibility, how
            // the stored note and the page are refreshed.
            if (idea.isPrivate()) {
                // Captured before the dialog edits the idea, so the callback can compare the old
                // visibility with the user's new choice; inside this branch it is false.
                final boolean isPublic = !idea.isPrivate();
                // Snapshot of whether the remark was empty before editing; it feeds the manually
                // flag below.
                final boolean isRemarkEmpty = TextUtils.isEmpty(idea.getRemark());
                String summary = idea.getSummary();
                String remark = idea.getRemark();
                // The last argument is true only when the book item exists and has a positive
                // mBookID.
                Bundle bundle = IdeaDialog.buildBundle(summary, remark, true,
                    bookController != null && bookController.getBookItem() != null
                        && bookController.getBookItem().mBookID > 0);
                restoreInstanceState(BookBrowserFragment.this, bundle);
                setIdeaDialog(BookBrowserFragment.this,
                    new IdeaDialog(getActivity(), new IdeaDialog.IdeaEditCallback() {
                        @Override
                        public void onEditFinish(String input, String summary, boolean isPrivate) {
                            // Nothing is written when a non-empty input equals the stored remark
                            // and the privacy is unchanged. An empty input never takes this
                            // shortcut, even when the old remark was empty too.
                            if (!TextUtils.isEmpty(input) && input.equals(idea.getRemark())
                                && idea.isPrivate() == isPrivate) {
                                return;
                            }
                            ((LocalIdeaBean) idea).summary = summary;
                            ((LocalIdeaBean) idea).style = System.currentTimeMillis();
                            // By this point summary and style (the current time in milliseconds)
                            // are already written onto the bean. The casts throw
                            // ClassCastException for any idea that is not a LocalIdeaBean.
                            boolean isInputEmpty = TextUtils.isEmpty(input);
                            // Percent ideas are written straight to IdeaDbManager with noteType 1
                            // for private and 2 for public. Every other idea is cast to
                            // BookHighLight, and its remark is updated through bookController.
                            if (idea.isPercent()) {
                                ((PercentIdeaBean) idea).noteType = isPrivate ? 1 : 2;
                                ((PercentIdeaBean) idea).style = System.currentTimeMillis();
                                ((PercentIdeaBean) idea).remark = input;
                                IdeaDbManager.getInstance().update((PercentIdeaBean) idea);
                            } else {
                                ((BookHighLight) idea).mIdea.noteType = isPrivate ? 1 : 2;
                                bookController.updateRemark((LocalIdeaBean) idea, input);
                            }
                            // Highlights are also pushed to the idea manager, so its copy matches
                            // the edited bean.
                            if (idea instanceof BookHighLight) {
                                getIdeaManager(BookBrowserFragment.this)
                                    .updateHighLight(((BookHighLight) idea));
                            }

                            // If the idea stays private, only the layout is reapplied and the
                            // method returns, skipping the page refresh and saveIdea at the end.
                            if (!isPublic && isPrivate) {
                                layoutCore.applyConfigChange();
                                return;
                            }
                            if (!isPrivate) {
                                boolean manually;
                                // Trace: an empty old remark with new text gives false, and so
                                // does a previously private idea. Since isPublic is false in this
                                // branch, manually is false whenever this line runs.
                                if ((isRemarkEmpty && !isInputEmpty) || !isPublic){
                                    manually = false;
                                }else {
                                    manually = true;
                                }
                                getIdeaManager(BookBrowserFragment.this).refreshIdea((LocalIdeaBean) idea, manually, null);
                                // A percent idea that was private and is now public has its
                                // percent type set to 1.
                                if (idea instanceof PercentIdeaBean && !isPublic) {
                                    getIdeaManager(BookBrowserFragment.this)
                                        .setPercentIdeaType((PercentIdeaBean) idea, 1);
                                }
                            } else {
                                getIdeaManager(BookBrowserFragment.this)
                                    .refreshIdea((LocalIdeaBean) idea, true, null);
                                if (!isInputEmpty) {
                                    getIdeaManager(BookBrowserFragment.this)
                                        .markIdea((LocalIdeaBean) idea, false);
                                }
                                if (idea instanceof PercentIdeaBean) {
                                    getIdeaManager(BookBrowserFragment.this)
                                        .setPercentIdeaType((PercentIdeaBean) idea, 2);
                                }
                            }
                            // Pages are redrawn before the idea is saved with the final input,
                            // summary and privacy.
                            BookBrowserFragment.refreshBookPages(BookBrowserFragment.this);
                            saveIdea(BookBrowserFragment.this, input, summary, isPrivate);
                        }
                    }, bundle));
                // The dialog is shown only after setIdeaDialog has stored it; the control with the
                // given id is then dismissed.
                getNoteManager(BookBrowserFragment.this).show();
                mControl.dissmiss(900000002);
            } else {
                // Every non-private idea opens ActivityOnline with a detail URL put into the "url"
                // extra.
                Intent it = new Intent(getActivity(), ActivityOnline.class);
                if (idea.isOrthersIdea()) { // 他人的想法
                    try {
                        String ideaId = idea.getId();
                        // The key suffix is joined onto the template before String.format fills
                        // its placeholders: idea id, cycle id, book id and the UTF-8 encoded
                        // unique value.
                        String url = String.format(URL.URL_IDEA_OTHER_DETAIL + "&key=BIDEA" + ideaId,
                            ideaId, idea.getCycleId(),
                            String.valueOf(bookController.getBookItem().mBookID),
                            URLEncoder.encode(idea.getUnique(), "utf-8"));
                        it.putExtra("url", URL.appendURLParam(url));
                    } catch (UnsupportedEncodingException e) {
                        LOG.e(e);
                    }
                } else { // 自己的想法
                    try {
                        String bid = String.valueOf(bookController.getBookItem().mBookID);
                        // For one's own idea the template is filled with the book id and the
                        // encoded unique value only.
                        String url = String.format(URL.URL_IDEA_OWNER_DETAIL + "&key=BIDEA" + bid,
                            bid, URLEncoder.encode(idea.getUnique(), "utf-8"));
                        it.putExtra("url", URL.appendURLParam(url));
                    } catch (UnsupportedEncodingException e) {
                        LOG.e(e);
                    }
                }
                // Opened for a result with this request code; the code that handles the result
                // must match the same number.
                startActivityForResult(it, 4099);
                Util.overridePendingTransition(getActivity(), R.anim.push_left_in,
                    R.anim.push_left_out);
            }

            {
                // Entry event with the idea id and source, logged for both private and public
                // ideas.
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("idear id", idea.getId());
                map.put("pca", "readingMenu");
                BEvent.event("contEntra_user", map);
            }

            {
                // Click event describing the reading page, the idea window and the clicked row;
                // postion is the adapter index passed in from getView.
                ArrayMap<String, String> map = new ArrayMap<>();
                map.put("page_type", "reading");
                map.put("page_name", "书籍阅读页");
                map.put("page_key", String.valueOf(bookController.getBookItem().mBookID));
                map.put("cli_res_type", "note");
                map.put("cli_res_name", "想法");
                map.put("block_type", "window");
                map.put("block_name", "想法弹窗");
                map.put("cli_res_pos", String.valueOf(postion));
                map.put("cli_res_id", idea.getId());
                BEvent.clickEvent(map,true,null);
            }
        }

        /**
         * Runs once per newly inflated row. It caches the children, sets a placeholder avatar, and
         * stores the holder as the view tag for later reuse.
         */
        private void bindItemViews(final IdeaViewHolder titleHolder, View targetView) {
            titleHolder.rootLayout = (ViewGroup) targetView.findViewById(R.id.layoutRoot);
            titleHolder.userNameView = (TextView) targetView.findViewById(R.id.tv_user);
            titleHolder.avatarView = (AnimateCircleImageView) targetView.findViewById(R.id.iv_avatar);
            titleHolder.permissionIcon = (ImageView) targetView.findViewById(R.id.iv_permission);
            titleHolder.upCountView = (TextView) targetView.findViewById(R.id.tv_up);
            titleHolder.upIcon = (ImageView) targetView.findViewById(R.id.iv_up);
            titleHolder.vipIcon = (ImageView) targetView.findViewById(R.id.iv_vip);
            titleHolder.levelView = (TextView) targetView.findViewById(R.id.tv_level);
            titleHolder.authorIcon = (ImageView) targetView.findViewById(R.id.iv_author);
            titleHolder.contentView = (TextView) targetView.findViewById(R.id.tv_content);
            titleHolder.dividerLine = targetView.findViewById(R.id.divide_line);
            titleHolder.countAnimView = (TextView) targetView.findViewById(R.id.tv_count_anim);
            // The default avatar bitmap is wrapped in a DrawableCover, which becomes the avatar
            // view's first image.
            Bitmap bmp = VolleyLoader.getInstance().get(getActivity(), R.drawable.idea_default_avatar);
            DrawableCover loadingZoomDrawable = new DrawableCover(getActivity(), null, bmp, null, -1);
            titleHolder.avatarView.setImageDrawable(loadingZoomDrawable);
            targetView.setTag(titleHolder);
        }

        /**
         * Others' ideas take the icon and frame URL from the bean; one's own ideas take the
         * account avatar and the profile frame URL.
         */
        private void loadAvatar(final IdeaViewHolder titleHolder, final IdeaBean model) {
            final String photoUrl =
                model.isOrthersIdea() ? model.getUserIcon() : Account.getInstance().getUserAvatar();
            String vipLevelUrl = model.isOrthersIdea() ? model.getUserAvatarUrl()
                : (UserProfileManager.getInstance().getProfile().frameUrl);
            // Records the expected cache path before the request starts, so an older request
            // finishing late for a recycled row cannot overwrite the image.
            titleHolder.avatarPath = PATH.getUsrHeadPicPath(photoUrl);
            // Resets to the default image first, so a recycled row never keeps showing the
            // previous user's avatar while loading or when the URL is empty.
            titleHolder.avatarView.setImageResource(R.drawable.idea_default_avatar);
            titleHolder.avatarView.setFrame(vipLevelUrl);
            if (StringUtil.isEmpty(photoUrl)) {
                return;
            }
            // One's own avatar is fetched only while logged in; others' avatars are always fetched
            // when a URL exists.
            if (model.isOrthersIdea()
                || Account.getInstance().isLoggedIn()) {
                VolleyLoader.getInstance().get(photoUrl, titleHolder.avatarPath, new ImageListener() {
                    @Override
                    public void onErrorResponse(ErrorVolley arg0) {

                    }

                    @Override
                    public void onResponse(ImageContainer response, boolean arg1) {
                        if (!BitmapUtil
                            .isRecycled(response.mBitmap)) {
                            // Response and row are matched by cache key: if the row was rebound to
                            // another user meanwhile, avatarPath has changed and the bitmap is
                            // ignored.
                            if (response.mCacheKey.equals(titleHolder.avatarPath)) {
                                titleHolder.avatarView.setImageBitmap(response.mBitmap);
                            }
                        }
                    }
                });
            }
        }

        /**
         * A new listener is attached on every bind, so it always carries this row's current bean,
         * views and position.
         */
        private void bindLikeListener(final ImageView likeBtn, final TextView countView,
            final TextView countAnimView, final IdeaBean entity, final int position) { // 点赞
            likeBtn.setOnClickListener(
                new LikeClickListener(this, likeBtn, entity, countView, countAnimView, position));
        }

        /**
         * Does not call notifyDataSetChanged; the caller must refresh the list for visible rows to
         * change color.
         */
        public void setDarkMode(boolean darkMode) {
            this.darkMode = darkMode;
        }

        /**
         * Synchronized so concurrent loads do not interleave on the list. A null data clears the
         * list. loadType 1, or an empty current list, replaces the list with a shallow clone of
         * data. Any other load appends what Util.getDifferent returns for the current list and the
         * clone. An empty data with loadType 1 matches neither branch, so the old items stay.
         */
        public synchronized void updateIdeas(ArrayList<IdeaBean> data, int loadType) {
            if (data != null) {
                if (ideas != null && ideas.size() != 0 && loadType != 1) {
                    ideas.addAll(Util.getDifferent(ideas, (ArrayList<IdeaBean>) data.clone()));
                } else if (data.size() > 0) {
                    ideas = (ArrayList<IdeaBean>) data.clone();
                }
            } else {
                ideas = null;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Zero when ideas is null, so the list draws no rows after updateIdeas(null, ...).
            return ideas == null ? 0 : ideas.size();
        }

        /**
         * Returns the position as an Integer, not the bean; callers needing the IdeaBean must
         * index the ideas list themselves.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * getView is called only for positions below getCount, so ideas is non-null here.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final IdeaBean idea = ideas.get(position);
            IdeaViewHolder titleHolder;
            View targetView;
            // A new row is inflated and bound only when there is no view to recycle; otherwise the
            // holder comes back from the tag set in bindItemViews.
            if (convertView == null) {
                titleHolder = new IdeaViewHolder();
                targetView = View.inflate(getActivity(), R.layout.list_item_idea, null);
                bindItemViews(titleHolder, targetView);
            } else {
                targetView = convertView;
                titleHolder = (IdeaViewHolder) convertView.getTag();
            }
            // Colors are set on every bind because a recycled row may carry colors from the other
            // mode.
            if (darkMode) {
                VipIconUtil.setNickNameColor(titleHolder.userNameView, idea.userVipStatus,
                    APP.getResources().getColor(R.color.color_dark_text_tertiary));
                titleHolder.contentView.setTextColor(
                    APP.getResources().getColor(R.color.color_dark_text_secondary));
            } else {
                VipIconUtil.setNickNameColor(titleHolder.userNameView, idea.userVipStatus,
                    APP.getResources().getColor(R.color.color_common_text_tertiary));
                titleHolder.contentView.setTextColor(
                    APP.getResources().getColor(R.color.color_common_text_primary));
            }
            // INVISIBLE rather than GONE keeps the space reserved, so rows keep the same layout
            // either way.
            titleHolder.permissionIcon.setVisibility(idea.isPrivate() ? View.VISIBLE : View.INVISIBLE);
            // Private ideas and lists without badges hide every social view, including like,
            // author, VIP and level.
            if (idea.isPrivate() || !showVipBadge) {
                titleHolder.upIcon.setVisibility(View.INVISIBLE);
                titleHolder.upCountView.setVisibility(View.INVISIBLE);
                titleHolder.authorIcon.setVisibility(View.INVISIBLE);
                titleHolder.vipIcon.setVisibility(View.INVISIBLE);
                titleHolder.levelView.setVisibility(View.INVISIBLE);
            } else {
                titleHolder.vipIcon.setVisibility(View.VISIBLE);
                // The level badge shows only for a level above zero; level 3, for example, shows
                // as "LV3".
                titleHolder.levelView.setVisibility(idea.level > 0 ? View.VISIBLE : View.INVISIBLE);
                RelativeLayout.LayoutParams vipParams = (RelativeLayout.LayoutParams) titleHolder.vipIcon.getLayoutParams();
                // An empty status or the value "1" clears the VIP icon and its margin. Any other
                // value sets the icon with a 5 dp right margin.
                if (!TextUtils.isEmpty(idea.userVipStatus)) {
                    if (!idea.userVipStatus.equals("1")) {
                        VipIconUtil.setVipIcon(titleHolder.vipIcon, idea.userVipStatus);
                        vipParams.rightMargin = Util.dipToPixel2(getActivity(), 5);
                    } else {
                        titleHolder.vipIcon.setImageDrawable(null);
                        vipParams.rightMargin = 0;
                    }
                } else {
                    titleHolder.vipIcon.setImageDrawable(null);
                    vipParams.rightMargin = 0;
                }
                titleHolder.levelView.setText("LV" + idea.level);
                // Without both a cycle id and a topic id there is no like control, and the author
                // icon aligns to the parent's right edge.
                if (TextUtils.isEmpty(idea.getCycleId()) || TextUtils.isEmpty(idea.getTopicId())) {
                    titleHolder.upIcon.setVisibility(View.INVISIBLE);
                    titleHolder.upCountView.setVisibility(View.INVISIBLE);
                    if (idea.isAuthor) {
                        titleHolder.authorIcon.setVisibility(View.VISIBLE);
                        ((RelativeLayout.LayoutParams) titleHolder.authorIcon.getLayoutParams())
                            .addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    } else {
                        titleHolder.authorIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // With like data the author icon must sit left of the up icon.
                    // ALIGN_PARENT_RIGHT is cleared first because a recycled row may still carry
                    // it from the other branch.
                    titleHolder.upIcon.setVisibility(View.VISIBLE);
                    titleHolder.upCountView.setVisibility(View.VISIBLE);
                    if (idea.isAuthor) {
                        titleHolder.authorIcon.setVisibility(View.VISIBLE);
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleHolder.authorIcon.getLayoutParams();
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                        params.addRule(RelativeLayout.LEFT_OF, titleHolder.upIcon.getId());
                    } else {
                        titleHolder.authorIcon.setVisibility(View.INVISIBLE);
                    }
                    // Liked rows use the pressed icon and accent color; other rows use the default
                    // icon and secondary color.
                    if (idea.liked) {
                        titleHolder.upIcon.setImageResource(R.drawable.up_press);
                        titleHolder.upCountView.setTextColor(getResources().getColor(R.color.color_common_text_accent));
                    } else {
                        titleHolder.upIcon.setImageResource(R.drawable.up_default);
                        titleHolder.upCountView.setTextColor(getResources().getColor(R.color.color_common_text_secondary));
                    }
                    titleHolder.upIcon.setClickable(true);
                    bindLikeListener(titleHolder.upIcon, titleHolder.upCountView, titleHolder.countAnimView, idea, position);
                    // The like count is formatted by Util.getFormatNum before display.
                    titleHolder.upCountView.setText(Util.getFormatNum(idea.likeNum));
                    titleHolder.levelView.setTag(idea);
                    titleHolder.vipIcon.setTag(idea);
                    titleHolder.levelView.setOnClickListener(clickListener);
                    titleHolder.vipIcon.setOnClickListener(clickListener);
                }
            }
            titleHolder.userNameView.setText(idea.getNickName());
            titleHolder.contentView.setText(
                idea.getRemarkFormat() == null ? idea.getRemark() : idea.getRemarkFormat());
            // The divider is hidden only on the last row of a short list. With 10 items row 9 has
            // none; with 20 items every row keeps its divider.
            titleHolder.dividerLine
                .setVisibility((position == getCount() - 1) && getCount() < 15 ? View.INVISIBLE
                    : View.VISIBLE);
            loadAvatar(titleHolder, idea);
            titleHolder.userNameView.setTag(idea);
            titleHolder.avatarView.setTag(idea);
            titleHolder.userNameView.setOnClickListener(clickListener);
            titleHolder.avatarView.setOnClickListener(clickListener);
            // A fresh listener per bind captures this row's idea and position, so a recycled row
            // opens the right idea.
            titleHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showIdeaDetail(idea, position);
                }
            });
            return targetView;
        }

    }

    /**
     * Source of the book item whose mBookID goes into detail URLs and analytics events.
     */
    public BookBrowserController bookController;
    public boolean isFullScreen;
    public int pageIndex;
    public float brightness;
    public boolean isChapterBuying;
    /**
     * Native layout engine; its applyConfigChange is called after matching config changes and
     * after a private idea is edited.
     */
    public LayoutCore layoutCore;
    /**
     * String keys held with default values; adInsertPageKey is kept next to it.
     */
    public String adReadStartKey = "ad_read_start";
    public String adInsertPageKey = "ad_insert_page_new";
    public JNINavigationCallback navigationCallback;
    public boolean isPaused2;
    public boolean isPaused3;
    public boolean isNightMode;
    public String adPosId;
    public boolean isLoading;
    public boolean isFullScreen2;
    public boolean chapterFeeFlag;
    public boolean hasReaderRelation;
    public Rect visibleRect;
    public boolean isFlipping;
    public BookHighLight highLight;

    /**
     * No ad HTML is supplied for any page, so the native side gets null for every request.
     */
    @Override
    public JNIHtmlItem onLoadPageAdHtml(int adType,  int chapIndex, RectF rect1, RectF rect2,
        int maxWidth, boolean isNight) {
        return null;
    }

    /**
     * Patch HTML is never supplied; every call returns null whatever the arguments.
     */
    @Override
    public JNIHtmlItem onLoadPagePatchHtml(int space, int type, boolean isClickInterrupt,
        boolean isBindedMobile) {
        return null;
    }

    /**
     * Night mode changes need no work in this fragment.
     */
    @Override
    public void onNightChanged() {
    }
}

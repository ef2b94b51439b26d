/*
 * Runs a paged search over book lists on the main thread and shows the user's saved search history
 * or live suggestions while they type. Typing drives afterTextChanged, which switches the shared
 * suggestion list between the history adapter (empty input) and the suggestion adapter (non-empty
 * input). Every search goes through doSearch, which resets the paging state and requests page 1.
 * requestPage then appends further pages as the list is scrolled, using keyword, page, hasMore and
 * loading. Server callbacks are posted to the main-looper handler and dropped unless they match
 * the current keyword and the next page. A returned "collect"/"doLike" count patches the clicked
 * row in place.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.general.RoundRectDrawable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;

import d7.BookListShareHelper;
import ee.BitmapUtil;
import ub.SearchSuggestion;
import vb.BookListSearchManager;
import vb.PagedResult;
import xb.BookListItem;
import xb.SuggestAdapter;

public class ActivityBookListChannelSearch extends ActivityBase
{
	/**
	 * Number of items asked for per request; the server's pageCount decides how many pages exist.
	 */
	public final static int PAGE_SIZE = 20;

	/**
	 * View states passed to showState. STATE_LOADING shows the error view and hides the result
	 * list; onError uses it when the very first page fails.
	 */
	public static final int STATE_IDLE = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_RESULT = 2;
	public static final int STATE_EMPTY = 3;
	public static final int STATE_SUGGEST = 4;
	public static final int STATE_HISTORY = 5;

	/**
	 * Trimmed query of the current search; async callbacks compare their keyword with it to
	 * discard stale responses.
	 */
	public String keyword = "";
	public Handler handler = null;
	public EditText searchInput = null;
	public AnimationDrawable loadingAnimation = null;

	public View resultRoot;

	public View clearView;

	/**
	 * Rows shown by ResultAdapter; resultIds holds their ids so an item repeated across pages is
	 * added only once.
	 */
	public ArrayList<BookListItem> results = new ArrayList<BookListItem>();
	public HashSet<String> resultIds = new HashSet<String>();
	/**
	 * Last page number applied from the server, 0 before any page arrives; requests always ask for
	 * page + 1.
	 */
	public int page = 0;
	public boolean hasMore = true;
	/**
	 * True while a page request is outstanding; the scroll listener will not start another request
	 * while it is set.
	 */
	public boolean loading = false;

	public View titleView;

	public BaseAdapter resultAdapter = new ResultAdapter();
	/**
	 * Suggestion type of the current search, 0 for typed searches; it is reused on every page
	 * request and on retry.
	 */
	public int searchType = 0;
	/**
	 * Row index of the last result opened; onActivityResult uses it to find which item to update.
	 */
	public int clickedPosition;

	@Override
	public void assembleToolbar()
	{
		mToolbar.setTitle(R.string.book_list_channel_search_title);
	}

	@Override
	public void finish()
	{
		super.finish();
		Util.overridePendingTransition(this, 0, 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Extras default to -1, so only the counts actually returned are written. The size check
		// skips the update if the results were reset to fewer rows since the click.
		if (requestCode == 0x1101 && data != null)
		{
			int collectCount = data.getIntExtra("collect", -1);
			int doLikeCount = data.getIntExtra("doLike", -1);
			if (results != null && results.size() > clickedPosition)
			{
				BookListItem item = results.get(clickedPosition);

				if (item != null && resultAdapter != null)
				{
					if (collectCount != -1)
					{
						item.favNum = collectCount;
					}

					if (doLikeCount != -1)
					{
						item.likeCount = doLikeCount;
					}

					resultAdapter.notifyDataSetChanged();
				}
			}
		}
	}


	@Override
	public void onBackPressed()
	{
		exitSearch();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Main-looper handler used to move network callbacks onto the UI thread before they touch
		// views or lists.
		handler = new Handler(Looper.getMainLooper());
		resultAdapter = new ResultAdapter();
		// Both adapters are created before initViews, so the text watcher and list listeners
		// registered there always find them.
		suggestAdapter = new SuggestAdapter(this);

		setContentView(R.layout.book_list_channel_search_view);

		// Recolours the first child of the decor view; any failure, such as an unexpected view
		// tree, is ignored and the default background stays.
		try
		{
			ViewGroup parent = (ViewGroup) getWindow().getDecorView();
			View content = parent.getChildAt(0);
			content.setBackgroundResource(R.drawable.drawable_common_window_background);
		}
		catch (Throwable t)
		{

		}

		initViews();
	}


	@Override
	public void onNavigationClick(View view)
	{
		exitSearch();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	private void exitSearch()
	{
		finish();
	}

	private void requestPage()
	{
		loading = true;
		// Asks for the page after the last one applied. For example, with page 2 it requests page
		// 3, and only a response reporting page 3 is accepted below.
		BookListSearchManager.getInstance().search(keyword, searchType, page + 1, PAGE_SIZE, new BookListSearchManager.ResultListener()
			{
				@Override
				public void onResult(final String keyword, final int page, final PagedResult<BookListItem[]> result)
				{
					handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								// Ignore responses for an outdated keyword or page
								if (!ActivityBookListChannelSearch.this.keyword.equals(keyword))
								{
									return;
								}

								// Drops responses for any page other than page + 1. A late page-1
								// reply that arrives after a newer search has reset page to 0 and
								// requested page 1 again is still filtered by the keyword check
								// above.
								if (ActivityBookListChannelSearch.this.page + 1 != page)
								{
									return;
								}

								loading = false;
								loadingAnimation.stop();

								// A missing or empty page on the first request means no matches:
								// the title count reads 0 and the empty view shows. On later pages
								// it is treated as a load failure, so the footer offers reconnect.
								if (result == null || result.data.length == 0)
								{
									if (ActivityBookListChannelSearch.this.page == 0)
									{
										TextView countTv = (TextView) titleView.findViewById(R.id.common_right_content_tv);
										countTv.setText(String.format(getString(R.string.booklist_search_title_count), 0));

										showState(STATE_EMPTY);
									}
									else
									{
										showLoadFailure();
									}
									return;
								}

								TextView countTv = (TextView) titleView.findViewById(R.id.common_right_content_tv);
								countTv.setText(String.format(getString(R.string.booklist_search_title_count), result.total));

								showState(STATE_RESULT);

								// Trusts the server's page number. For example, page 2 of
								// pageCount 5 leaves hasMore true, while page 5 of 5 makes it
								// false and hides the footer.
								ActivityBookListChannelSearch.this.page = result.page;
								hasMore = result.page < result.pageCount;

								BookListItem[] items = result.data;

								// Skips items whose id was already shown, so overlapping pages
								// never produce duplicate rows.
								for (BookListItem item : items)
								{
									if (!resultIds.contains(item.id))
									{
										resultIds.add(item.id);
										results.add(item);
									}
								}

								if (!hasMore)
								{
									loadingView.setVisibility(View.GONE);
								}

								resultAdapter.notifyDataSetChanged();
							}
						});
				}

				@Override
				public void onError(final String keyword, final int page)
				{
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							// Applies the same keyword and page filter as onResult, so a failure
							// for an abandoned search changes nothing.
							if (!ActivityBookListChannelSearch.this.keyword.equals(keyword))
							{
								return;
							}

							if (ActivityBookListChannelSearch.this.page + 1 != page)
							{
								return;
							}

							loading = false;
							// Always switches the footer to reconnect. When nothing has loaded
							// yet, the error view also replaces the list, and its refresh button
							// restarts the search.
							showLoadFailure();

							if (ActivityBookListChannelSearch.this.page == 0)
							{
								showState(STATE_LOADING);
							}
						}
					});
				}
			});
	}

	/**
	 * Sets the visibility of the result area, error view, title, list, suggestions and empty view
	 * for one state. STATE_SUGGEST and STATE_HISTORY touch only some of them and leave the rest as
	 * they were.
	 */
	private void showState(int state)
	{
		switch (state)
		{
			case STATE_IDLE:

				UiUtil.hideVirtualKeyboard(ActivityBookListChannelSearch.this, searchInput);
				resultRoot.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);
				titleView.setVisibility(View.GONE);
				resultList.setVisibility(View.VISIBLE);
				suggestList.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
				break;

			case STATE_LOADING:
				resultRoot.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.VISIBLE);
				titleView.setVisibility(View.GONE);
				resultList.setVisibility(View.GONE);
				suggestList.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);

				break;

			case STATE_RESULT:
				resultRoot.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);
				titleView.setVisibility(View.VISIBLE);
				resultList.setVisibility(View.VISIBLE);
				suggestList.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
				break;

			case STATE_EMPTY:
				resultRoot.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);
				titleView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.VISIBLE);
				resultList.setVisibility(View.GONE);
				suggestList.setVisibility(View.GONE);
				break;

			case STATE_SUGGEST:
				resultRoot.setVisibility(View.GONE);
				suggestList.setVisibility(View.VISIBLE);
				break;

			case STATE_HISTORY:
				// If results already exist, they stay on screen and the history list is hidden;
				// otherwise the suggestion list keeps its current visibility.
				resultRoot.setVisibility(View.VISIBLE);
				if (results != null && results.size() > 0)
				{
					suggestList.setVisibility(View.GONE);
				}
				break;

			default:
				break;
		}
	}

	public View emptyView;

	public ListView suggestList;

	public View loadingView;

	public LinearLayout reconnectLayout;

	public TextView clearHistoryView;

	public View errorView;

	public View errorRefreshView;

	public ListView resultList;

	public static class ViewHolder
	{
		public ImageView picBg;
		public BookListChannelIconView picView;
		public String picKey;
		public BookListItemTextView itemText;
		public BookListItem book;
		public View titleLayout;
		public TextView titleName;
		public TextView titleMore;
	}

	@SuppressLint("InflateParams")
	private void initViews()
	{
		clearView = findViewById(R.id.book_list__search_book_result_view__clear_view);
		clearView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					searchInput.setText("");
				}
			});

		// The footer holds both the loading animation and the reconnect button; it is built with
		// no parent because it is attached as a list footer below.
		loadingView = LayoutInflater.from(this).inflate(R.layout.online_loading_prompt_view, null);
		loadingAnimation = (AnimationDrawable) loadingView.findViewById(R.id.online_loading_prompt_view__image).getBackground();

		reconnectLayout = (LinearLayout) loadingView.findViewById(R.id.reConnection);
		reconnectLayout.setOnClickListener(retryClickListener);

		searchInput = (EditText) findViewById(R.id.book_list__search_book_result_view__input_view);
		searchInput.addTextChangedListener(textWatcher);

		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					if (actionId == EditorInfo.IME_ACTION_SEARCH)
					{
						startSearch(searchInput.getText().toString());
						return true;
					}
					return false;
				}
			});

		View searchButton = findViewById(R.id.book_list__search_book_result_view__search_view);
		searchButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					String keyword = searchInput.getText().toString();
					startSearch(keyword);
				}
			});

		titleView = findViewById(R.id.book_list__search_book_result_view__search_title);
		TextView titleName = (TextView) titleView.findViewById(R.id.common_left_title_tv);
		titleName.setText(R.string.book_list__search_book__result_title);

		resultRoot = findViewById(R.id.book_list__search_book_result_view__result_root);

		resultList = (ListView) findViewById(R.id.book_list__search_book_result_view__list);
		APP.setPauseOnScrollListener(resultList, scrollListener);

		// The footer is added before setAdapter, as older ListView versions require, and it counts
		// as an item for the scroll listener's bottom check.
		resultList.addFooterView(loadingView);

		resultList.setAdapter(resultAdapter);

		resultList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					if (position >= resultList.getAdapter().getCount())
					{
						return;
					}
				}
			});

		// for history
		historyList = BookListSearchManager.getInstance().getHistory();

		suggestList = (ListView) findViewById(R.id.book_list__search_book_result_view__suggest_list);
		suggestList.setAdapter(historyAdapter);
		suggestList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// Rows carry their keyword as the view tag, so taps on entries with no text
					// are ignored.
					String keyword = (String) view.getTag();
					if (TextUtils.isEmpty(keyword))
					{
						return;
					}
					// Records the origin for analytics: history by default, or suggestion when the
					// tapped item is a SearchSuggestion, whose type is then used for the search.
					source = "lishici";
					int type = 0;
					if (suggestList.getAdapter() == suggestAdapter)
					{
						Object item = suggestAdapter.getItem(position);
						if (item instanceof SearchSuggestion)
						{
							type = ((SearchSuggestion) item).type;
							source = "houxuanci";
						}
					}
					// The text is set before doSearch because setText fires the watcher, which may
					// show suggestions. doSearch then switches to STATE_IDLE, which hides the
					// suggestions and the keyboard.
					searchInput.setText(keyword);
					searchInput.setSelection(keyword.length());
					doSearch(((String) view.getTag()), type);
				}
			});

		clearHistoryView = (TextView) findViewById(R.id.searching_view__clear_history_view);
		RoundRectDrawable drawable = new RoundRectDrawable(0);
		drawable.setHasFrame(true);
		drawable.setFrameColor(getResources().getColor(
			R.color.color_common_text_accent));

		RoundRectDrawable pressed = new RoundRectDrawable(0);
		pressed.setHasFrame(true);
		pressed.setFrameColor(getResources().getColor(
			R.color.color_common_text_accent_pressed));

		clearHistoryView.setBackgroundDrawable(UiUtil.getPressedStatesDrawable(
			drawable, pressed));

		clearHistoryView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// Reloads the list from the manager rather than clearing it locally. The
					// analytics event fires only if the history is empty afterwards.
					BookListSearchManager.getInstance().clearHistory();
					historyList = BookListSearchManager.getInstance().getHistory();
					historyAdapter.notifyDataSetChanged();
					if (historyList.size() > 0)
					{
						clearHistoryView.setVisibility(View.VISIBLE);
					}
					else
					{
						clearHistoryView.setVisibility(View.GONE);
						BEvent.event("bklist_historyClear");
					}

				}
			});

		// The clear-history button is shown only when there is saved history at startup.
		if (historyList.size() > 0)
		{
			clearHistoryView.setVisibility(View.VISIBLE);
		}
		else
		{
			clearHistoryView.setVisibility(View.GONE);
		}

		errorView = findViewById(R.id.book_list__search_book_result_view__error);
		errorRefreshView = errorView.findViewById(R.id.online_general_error_view__refresh);
		errorRefreshView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Retries the current keyword and type from scratch, because doSearch resets
					// the results and page count.
					doSearch(keyword, searchType);
				}
			});

		emptyView = findViewById(R.id.book_list__search_book_result_view__empty);
	}

	public View.OnClickListener retryClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// The reconnect tap loads the failed page again without the hasMore or loading checks
			// used by scrolling.
			if (view == reconnectLayout)
			{
				onLoadMore();
			}
		}
	};

	public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(final AbsListView view, final int scrollState)
		{
		}

		@Override
		public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount)
		{
			// The sum equals the total only when the last row, which is the footer, is visible. An
			// empty list is excluded.
			if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0)
			{
				if (hasMore && !loading)
				{
					// Automatic loading stops once reconnect is shown after a failure, so a failed
					// page is retried only when the user taps it.
					if (reconnectLayout.getVisibility() == View.GONE)
					{
						resultList.setSelection(resultList.getLastVisiblePosition());
						onLoadMore();
					}
				}
			}
		}
	};

	private void showLoadingFooter()
	{
		loadingAnimation.start();
		View loadMoreView = loadingView.findViewById(R.id.loadMore);
		loadMoreView.setVisibility(View.VISIBLE);
		reconnectLayout.setVisibility(View.GONE);
	}

	/**
	 * The update is posted even from the main thread, so it runs after the current callback has
	 * finished, including any showState call it makes.
	 */
	private void showLoadFailure()
	{
		handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					loadingAnimation.stop();
					View loadMoreView = loadingView.findViewById(R.id.loadMore);
					loadMoreView.setVisibility(View.GONE);
					reconnectLayout.setVisibility(View.VISIBLE);
				}
			});
	}

	/**
	 * Clears everything tied to the previous query; without this, old rows and ids would mix with
	 * the new search and page would not restart at 1.
	 */
	private void resetSearch()
	{
		results.clear();
		resultIds.clear();
		page = 0;
		hasMore = true;
		loading = false;
	}

	private void onLoadMore()
	{
		showLoadingFooter();
		requestPage();
	}

	/**
	 * Typed searches, from the keyboard action or the search button, are logged with the
	 * typed-word source and type 0.
	 */
	private void startSearch(String keyword)
	{
		source = "sousuoci";
		doSearch(keyword, 0);
	}

	/**
	 * Null or blank input only shows a toast. Otherwise the trimmed keyword replaces the field,
	 * and the old results are cleared from the adapter before page 1 is requested.
	 */
	private void doSearch(String keyword, int type)
	{
		if (keyword == null)
		{
			APP.showToast(getString(R.string.book_list_general__input_null));
			return;
		}

		keyword = keyword.trim();
		if (TextUtils.isEmpty(keyword))
		{
			APP.showToast(getString(R.string.book_list_general__input_null));
			return;
		}

		resetSearch();

		this.keyword = keyword;
		searchType = type;

		// The footer is made visible again because a previous search that ran out of pages will
		// have hidden it.
		loadingView.setVisibility(View.VISIBLE);
		showState(STATE_IDLE);

		resultAdapter.notifyDataSetChanged();

		showLoadingFooter();

		requestPage();

		// The keyword is saved to history and logged with the source chosen by the caller, after
		// the request has started.
		BookListSearchManager.getInstance().saveHistory(keyword);
		ArrayMap<String, String> arg = new ArrayMap<String, String>();
		arg.put("src", source);
		arg.put("word", keyword);
		BEvent.event("bklist_searchSrc", arg);
	}

	public String source = "sousuoci";

	public TextWatcher textWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{

			// Skips all work if the views are not yet bound.
			if (clearView == null)
			{
				return;
			}

			if (suggestAdapter != null)
			{
				suggestAdapter.clear();
			}
			// With empty input, the history adapter is swapped back in. The clear-history button
			// and the empty view are adjusted only when the history list actually ended up visible
			// after STATE_HISTORY.
			if (s.length() == 0)
			{
				suggestList.setAdapter(historyAdapter);
				historyAdapter.notifyDataSetChanged();
				clearView.setVisibility(View.INVISIBLE);
				showState(STATE_HISTORY);
				if (suggestList.isShown())
				{
					clearHistoryView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}
				else
				{
					clearHistoryView.setVisibility(View.GONE);
				}
			}
			else
			{
				clearHistoryView.setVisibility(View.GONE);
				suggestList.setAdapter(suggestAdapter);

				// Local suggestions fill the list at once; remote ones are requested only while
				// the input has focus, so text set by code elsewhere does not trigger a network
				// call.
				suggestAdapter.setLocalSuggestions(
					searchInput.getText().toString(),
					BookListSearchManager.getInstance().getSuggestions(s.toString()));

				if (searchInput.isFocused())
				{
					showState(STATE_SUGGEST);
					BookListSearchManager.getInstance().requestSuggestions(s.toString(), new BookListSearchManager.SuggestListener()
					{
						@Override
						public void onSuggestLoaded(final String keyword, final SearchSuggestion[] suggestions)
						{
							handler.post(new Runnable()
							{
								@Override
								public void run()
								{
									// A remote reply is applied only if it still matches the
									// current input, ignoring case, so slow replies for earlier
									// text are dropped.
									if (keyword.equalsIgnoreCase(searchInput.getText().toString()))
									{
										suggestAdapter.setRemoteSuggestions(keyword, suggestions);
									}
								}
							});
						}

						@Override
						public void onSuggestFailed(int errorCode, String msg)
						{

						}
					});
				}
				clearView.setVisibility(View.VISIBLE);
			}
		}
	};

	public SuggestAdapter suggestAdapter;

	public class ResultAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{

			// The footer is not counted here, so the list only sees it through addFooterView.
			return results.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns null for positions past the results, such as the footer's index.
			if (position >= results.size())
			{
				return null;
			}

			return results.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View view;
			final ViewHolder holder;
			final BookListItem item = results.get(position);

			if (convertView == null)
			{
				holder = new ViewHolder();

				view = View.inflate(ActivityBookListChannelSearch.this, R.layout.booklist_channel_item, null);

				holder.picBg = (ImageView) view.findViewById(R.id.booklist_pic_bg);
				holder.titleLayout = view.findViewById(R.id.booklist_title_ll);
				holder.titleName = (TextView) view.findViewById(R.id.booklist_title_name);
				holder.titleMore = (TextView) view.findViewById(R.id.booklist_title_more);
				holder.picView = (BookListChannelIconView) view.findViewById(R.id.booklist_pic);
				holder.itemText = (BookListItemTextView) view.findViewById(R.id.booklist_item_textview);

				view.setTag(holder);
			}
			else
			{
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			// The item is stored in the holder so the row's click listener reads the book from the
			// view tag and not from the position.
			holder.book = item;

			holder.titleLayout.setVisibility(View.GONE);

			holder.picBg.setImageResource(ActivityBookListChannel.getIconResource(position));

			// picKey is reassigned each time the row is bound. The async callback below draws only
			// if its cache key still equals picKey, so a recycled row never shows another book's
			// cover.
			holder.picKey = FileDownloadConfig.getDownloadFullIconPathHashCode(item.cover);
			Bitmap bitmap = VolleyLoader.getInstance().getCachedBitmap(holder.picKey, ActivityBookListChannel.ICON_WIDTH, ActivityBookListChannel.ICON_HEIGHT);

			// A cached bitmap is drawn at once; otherwise a placeholder shows while the image
			// loads at the channel icon size.
			if (BitmapUtil.isEmpty(bitmap))
			{
				holder.picView.showLoading();
				VolleyLoader.getInstance().get(item.cover, holder.picKey, new ImageListener()
					{
						@Override
						public void onErrorResponse(ErrorVolley error)
						{

						}

						@Override
						public void onResponse(ImageContainer response, boolean isImmediate)
						{
							if (!BitmapUtil.isEmpty(response.mBitmap) && response.mCacheKey.equals(holder.picKey))
							{
								holder.picView.setBitmapAnim(response.mBitmap);
								holder.picView.postInvalidate();
							}
						}
					}, ActivityBookListChannel.ICON_WIDTH, ActivityBookListChannel.ICON_HEIGHT);
			}
			else
			{
				holder.picView.setBitmap(bitmap);
			}

			// Fields are passed in a fixed order, with a tag label prefix, a count suffix and an
			// "LV" level prefix added here.
			holder.itemText.setText(item.name, item.userNick, "标签：" + item.tagsText, item.description, item.count + "本",
				"LV" + item.userLevel, String.valueOf(item.favNum), String.valueOf(item.likeCount));

			view.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						ViewHolder holder = (ViewHolder) v.getTag();
						try
						{
							// Stored before opening so onActivityResult can update this row's
							// favourite and like counts; any exception from opening or logging is
							// swallowed.
							clickedPosition = position;
							BookListShareHelper.openBookList(ActivityBookListChannelSearch.this, holder.book.id);

							ArrayMap<String, String> map = new ArrayMap<String, String>();
							map.put("pos", String.valueOf(position));
							map.put("bklist", holder.book.id);
							BEvent.event("searchresult_view", map);

						}
						catch (Exception e)
						{
						}
					}
				});

			return view;
		}
	}

	/**
	 * Created during field initialisation, before historyList is assigned, but it reads
	 * historyList only when the list asks for counts or views, which happens after construction.
	 */
	public final HistoryAdapter historyAdapter = new HistoryAdapter();

	public class HistoryAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			return historyList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return historyList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = convertView;

			if (convertView == null)
			{
				view = View.inflate(ActivityBookListChannelSearch.this, R.layout.searching_view__content_item_view, null);
			}

			TextView itemTextView = (TextView) view.findViewById(R.id.searching_view__content_item_view__title);

			itemTextView.setText(historyList.get(position));

			itemTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
					R.drawable.searching_view__content_item_view__history_icon), null, null, null);

			ImageView deleteImageView = (ImageView) view.findViewById(R.id.searching_view__content_item_view__delete);

			deleteImageView.setVisibility(View.VISIBLE);
			// The delete button carries its row index, which the click handler passes to the
			// manager's index-based removal.
			deleteImageView.setTag(Integer.valueOf(position));

			deleteImageView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						int position = ((Integer) v.getTag()).intValue();
						// The local list is reloaded from the manager after removal, and the clear
						// button is hidden if nothing is left.
						BookListSearchManager.getInstance().removeHistory(position);
						historyList = BookListSearchManager.getInstance().getHistory();

						if (historyList.size() > 0)
						{
							clearHistoryView.setVisibility(View.VISIBLE);
						}
						else
						{
							clearHistoryView.setVisibility(View.GONE);
						}

						HistoryAdapter.this.notifyDataSetChanged();
					}
				});

			// The row tag is the history keyword that the suggestion list's click listener reads
			// and searches for.
			view.setTag(historyList.get(position));

			return view;
		}
	};

	/**
	 * Replaced, not mutated, whenever the manager's history changes, so the adapters always read
	 * the latest list.
	 */
	public LinkedList<String> historyList = new LinkedList<String>();

}

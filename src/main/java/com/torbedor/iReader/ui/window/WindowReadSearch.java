/*
 * Builds a search screen with an input row, a status line, a group of recent keywords and a
 * ListView of hits backed by the Searcher's item list. A keyword from the keyboard action, the
 * search button or a recent-keyword row is trimmed, moved to the front of the stored recent list
 * and handed to Searcher.search. Each onSearch callback posts its work to the UI thread and
 * refreshes the adapter, which reads the Searcher's list anew on every call; onSearchStart also
 * swaps the recent keywords for the result list. build does not fill the recent keywords, so
 * loadSearchRecord has to be called after it. Recent keywords are kept in SharedPreferences as one
 * newline-joined string, newest first, at most ten.
 */
package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.read.Search.SearchItem;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Search in the book: a keyword box, the hits of the Searcher as they come (chapter and the text around the
 * hit; a tap goes to the listener given with setOnItemClickListener) and, before a search, the recent keywords
 * (kept in the preferences; a tap searches again).
 */
public class WindowReadSearch extends WindowBase {
    /**
     * Name of the private preferences file that holds the recent keywords.
     */
    private static final String PREFS = "ReadSearchRecord";
    private static final String KEY_RECORDS = "records";
    /**
     * Cap on stored keywords; an added keyword pushes the oldest one off the end.
     */
    private static final int MAX_RECORDS = 10;

    /** The hits, one row each; getItem gives the SearchItem. */
    public BaseAdapter mSearchBaseAdapter;

    /**
     * Supplies the hits and runs startSearch's searches; only the Activity constructor sets it,
     * and only that constructor creates the adapter.
     */
    private final Searcher mSearcher;
    private LinearLayout mRoot;
    private EditText mInput;
    private TextView mStatus;
    private ListView mResultList;
    private LinearLayout mRecordGroup;
    private LinearLayout mRecordList;
    private AdapterView.OnItemClickListener mItemClickListener;

    public WindowReadSearch(Activity activity, Searcher searcher) {
        super(activity);
        mSearcher = searcher;
        // The adapter is made here so that build can attach it to the result list.
        mSearchBaseAdapter = new ResultAdapter();
    }

    public WindowReadSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSearcher = null;
    }

    public WindowReadSearch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mSearcher = null;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mItemClickListener = listener;
        // After build, the list takes the listener at once; before build, build attaches the
        // stored one.
        if (mResultList != null) {
            mResultList.setOnItemClickListener(listener);
        }
    }

    /** Room kept below the content (the navigation bar in immersive mode). */
    public void setContentPadding(int bottom) {
        // Keeps the other three paddings; mRoot exists only after build.
        mRoot.setPadding(mRoot.getPaddingLeft(), mRoot.getPaddingTop(), mRoot.getPaddingRight(), bottom);
    }

    @Override
    public void build(int id) {
        super.build(id);
        Context context = getContext();
        int padding = Util.dipToPixel(context, 12);
        mRoot = new LinearLayout(context);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        mRoot.setBackgroundResource(R.color.read_menu_bg);
        // A clickable root handles touches itself, so taps on empty areas do not fall through to
        // the views behind the window.
        mRoot.setClickable(true);

        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        inputRow.setPadding(padding, padding, 0, padding);
        mInput = new EditText(context);
        mInput.setSingleLine(true);
        mInput.setHint(R.string.search_hint);
        mInput.setTextColor(getResources().getColor(R.color.read_menu_text));
        mInput.setHintTextColor(getResources().getColor(R.color.read_window_text_secondary));
        mInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action starts a search, not only IME_ACTION_SEARCH; returning true
                // marks the action as handled.
                startSearch(v.getText().toString());
                return true;
            }
        });
        inputRow.addView(mInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView searchButton = button(context, R.string.search_btn);
        searchButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch(mInput.getText().toString());
            }
        });
        inputRow.addView(searchButton);
        TextView cancel = button(context, R.string.btn_cancel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before close, while the input still has its window token.
                hideInput();
                close();
            }
        });
        inputRow.addView(cancel);
        mRoot.addView(inputRow);

        mStatus = new TextView(context);
        mStatus.setPadding(padding, 0, padding, padding);
        mStatus.setTextColor(getResources().getColor(R.color.read_window_text_secondary));
        mStatus.setVisibility(GONE);
        mRoot.addView(mStatus);

        mRecordGroup = new LinearLayout(context);
        mRecordGroup.setOrientation(LinearLayout.VERTICAL);
        LinearLayout recordHead = new LinearLayout(context);
        recordHead.setGravity(Gravity.CENTER_VERTICAL);
        recordHead.setPadding(padding, 0, 0, 0);
        TextView recordTitle = new TextView(context);
        recordTitle.setText(R.string.search_history);
        recordTitle.setTextColor(getResources().getColor(R.color.read_window_text_secondary));
        recordHead.addView(recordTitle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView clear = button(context, R.string.search_history_clear);
        clear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing stores an empty string; the reload then finds no keywords and hides the
                // group.
                saveRecords(new ArrayList<String>());
                loadSearchRecord();
            }
        });
        recordHead.addView(clear);
        mRecordGroup.addView(recordHead);
        mRecordList = new LinearLayout(context);
        mRecordList.setOrientation(LinearLayout.VERTICAL);
        mRecordGroup.addView(mRecordList);
        mRoot.addView(mRecordGroup);

        mResultList = new ListView(context);
        mResultList.setAdapter(mSearchBaseAdapter);
        mResultList.setOnItemClickListener(mItemClickListener);
        mResultList.setVisibility(GONE);
        // Height 0 with weight 1 gives the result list all the height left below the input, status
        // and recent keywords.
        mRoot.addView(mResultList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        addView(mRoot, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Focus goes to the input so typing can start at once.
        mInput.requestFocus();
    }

    /** Shows the recent keywords (while no search has run). */
    public void loadSearchRecord() {
        mRecordList.removeAllViews();
        List<String> records = readRecords();
        for (final String record : records) {
            // Text id 0 skips setText, so the row's text comes from the keyword on the next line.
            TextView row = button(getContext(), 0);
            row.setText(record);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mInput.setText(record);
                    // Puts the cursor after the keyword.
                    mInput.setSelection(record.length());
                    startSearch(record);
                }
            });
            mRecordList.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // The group stays hidden when there are no keywords or when results are already showing:
        // after onSearchStart, a reload keeps it hidden.
        mRecordGroup.setVisibility(records.isEmpty() || mResultList.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    public void hideInput() {
        if (mInput != null) {
            InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
        }
    }

    /** The Searcher began a search. */
    public void onSearchStart() {
        // post runs the body on this view's UI thread, so these callbacks may be called from any
        // thread.
        post(new Runnable() {
            @Override
            public void run() {
                mRecordGroup.setVisibility(GONE);
                mResultList.setVisibility(VISIBLE);
                // Starts the list empty or partial and shows "searching" until a later callback
                // hides or replaces the status.
                mSearchBaseAdapter.notifyDataSetChanged();
                showStatus(R.string.search_searching);
            }
        });
    }

    /** New hits came. */
    public void onSearchChange() {
        post(new Runnable() {
            @Override
            public void run() {
                mSearchBaseAdapter.notifyDataSetChanged();
            }
        });
    }

    /** The search went through the whole book; without a hit, it says so. */
    public void onSearchEnd(final boolean hasResult) {
        post(new Runnable() {
            @Override
            public void run() {
                mSearchBaseAdapter.notifyDataSetChanged();
                // With hits the status line goes away; without any it shows the no-result text
                // above an empty list.
                if (hasResult) {
                    mStatus.setVisibility(GONE);
                } else {
                    showStatus(R.string.search_no_result);
                }
            }
        });
    }

    /** A part of the search ended with its hits shown. */
    public void onSearchOK() {
        post(new Runnable() {
            @Override
            public void run() {
                mSearchBaseAdapter.notifyDataSetChanged();
                mStatus.setVisibility(GONE);
            }
        });
    }

    private void startSearch(String keyword) {
        // Surrounding spaces are dropped; an empty or whitespace-only keyword saves nothing and
        // starts no search.
        keyword = keyword.trim();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        hideInput();
        // The keyword is saved before the search starts, so it stays in the recent keywords even
        // if the search finds nothing.
        addRecord(keyword);
        mSearcher.search(keyword);
    }

    private void showStatus(int textId) {
        mStatus.setText(textId);
        mStatus.setVisibility(VISIBLE);
    }

    private List<String> readRecords() {
        String saved = getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_RECORDS, "");
        List<String> records = new ArrayList<String>();
        if (!TextUtils.isEmpty(saved)) {
            // split drops trailing empty strings, so the stored string gives back exactly the
            // saved keywords.
            records.addAll(Arrays.asList(saved.split("\n")));
        }
        return records;
    }

    private void addRecord(String keyword) {
        List<String> records = readRecords();
        // An equal earlier entry is removed so a repeated keyword moves to the front: [b, a] plus
        // "a" gives [a, b].
        records.remove(keyword);
        // Newlines become spaces because a newline separates the keywords in the stored string.
        records.add(0, keyword.replace('\n', ' '));
        // With MAX_RECORDS 10, an eleventh entry is dropped from the end.
        while (records.size() > MAX_RECORDS) {
            records.remove(records.size() - 1);
        }
        saveRecords(records);
    }

    private void saveRecords(List<String> records) {
        SharedPreferences.Editor editor = getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        // apply writes to disk later but updates the in-memory preferences at once, so the next
        // readRecords already sees this list.
        editor.putString(KEY_RECORDS, TextUtils.join("\n", records)).apply();
    }

    private TextView button(Context context, int textId) {
        TextView button = new TextView(context);
        int padding = Util.dipToPixel(context, 12);
        if (textId != 0) {
            button.setText(textId);
        }
        button.setGravity(Gravity.CENTER);
        button.setPadding(padding, padding, padding, padding);
        button.setTextColor(getResources().getColor(R.color.read_menu_text));
        return button;
    }

    /** The Searcher's hits. */
    private class ResultAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The Searcher's list is read on every call, so notifyDataSetChanged shows whatever
            // hits it holds now.
            return mSearcher.getSearchItems().size();
        }

        @Override
        public Object getItem(int position) {
            return mSearcher.getSearchItems().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is one built below, with the chapter at child 0 and the text around
            // the hit at child 1.
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                Context context = parent.getContext();
                int padding = Util.dipToPixel(context, 12);
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.VERTICAL);
                row.setPadding(padding, padding, padding, padding);
                TextView chapter = new TextView(context);
                chapter.setTextColor(getResources().getColor(R.color.read_window_text_secondary));
                row.addView(chapter);
                TextView content = new TextView(context);
                content.setTextColor(getResources().getColor(R.color.read_menu_text));
                // The text around the hit is cut to two lines.
                content.setMaxLines(2);
                row.addView(content);
            }
            SearchItem item = (SearchItem) getItem(position);
            ((TextView) row.getChildAt(0)).setText(item.mChapterName);
            ((TextView) row.getChildAt(1)).setText(item.mSearchContent);
            return row;
        }
    }
}

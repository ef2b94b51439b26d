/*
 * Fills a search box's suggestion list from two sources kept in one mixed list.
 * setLocalSuggestions replaces everything with saved words, and setRemoteSuggestions then swaps
 * only the server entries. getView reads either kind as a word, colours its first case-insensitive
 * match of the last text passed in, and tags the row with the word. Both setters store that text,
 * so the later call decides what is marked.
 */
package xb;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syhzx.txtFree.R;

import java.util.ArrayList;
import java.util.List;

import ub.SearchSuggestion;

/**
 * Words offered while typing: the matching saved words (Strings) first, then the server's suggestions
 * (SearchSuggestion) not already among them. Each row's tag is its word; the typed text is marked in it.
 */
public class SuggestAdapter extends BaseAdapter {
    private final Context mContext;
    /**
     * Holds Strings and SearchSuggestion objects, told apart by instanceof in getView.
     */
    private final List<Object> mItems = new ArrayList<Object>();
    private String mText = "";

    public SuggestAdapter(Context context) {
        mContext = context;
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public void setLocalSuggestions(String text, List<String> words) {
        mText = text;
        mItems.clear();
        mItems.addAll(words);
        notifyDataSetChanged();
    }

    public void setRemoteSuggestions(String text, SearchSuggestion[] suggestions) {
        mText = text;
        // Walks backward so a removal doesn't shift entries still to be checked; saved words stay.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            if (mItems.get(i) instanceof SearchSuggestion) {
                mItems.remove(i);
            }
        }
        for (SearchSuggestion suggestion : suggestions) {
            // Only stored Strings can equal the keyword, so a server word equal to a saved word is
            // dropped.
            if (!mItems.contains(suggestion.keyword)) {
                mItems.add(suggestion);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : View.inflate(mContext, R.layout.searching_view__content_item_view, null);
        Object item = mItems.get(position);
        String word = item instanceof SearchSuggestion ? ((SearchSuggestion) item).keyword : (String) item;
        SpannableString text = new SpannableString(word);
        // For "Ja" in "Learn Java", start is 6 and the span covers 6 to 8. An empty text gives 0,
        // hence the length check.
        int start = word.toLowerCase().indexOf(mText.toLowerCase());
        if (start >= 0 && mText.length() > 0) {
            text.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_common_text_accent)),
                    start, start + mText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ((TextView) view.findViewById(R.id.searching_view__content_item_view__title)).setText(text);
        view.findViewById(R.id.searching_view__content_item_view__delete).setVisibility(View.GONE);
        view.setTag(word);
        return view;
    }
}

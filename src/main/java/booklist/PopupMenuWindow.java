/*
 * A focusable PopupWindow over a content view that must contain text views with the ids
 * booklist_pop_first and booklist_pop_second. The two texts are set separately, but one listener
 * serves both. The callback tells them apart by the view it receives, which getFirstView and
 * getSecondView expose for comparison.
 */
package booklist;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syhzx.txtFree.R;

/** A popup of two choices (the views booklist_pop_first and booklist_pop_second of its content). */
public class PopupMenuWindow extends PopupWindow {
    private final TextView mFirstView;
    private final TextView mSecondView;

    public interface OnPopupClickListener {
        void onClick(View view);
    }

    public PopupMenuWindow(View content, int width, int height) {
        super(content, width, height, true);
        mFirstView = (TextView) content.findViewById(R.id.booklist_pop_first);
        mSecondView = (TextView) content.findViewById(R.id.booklist_pop_second);
    }

    public void setFirstText(String text) {
        mFirstView.setText(text);
    }

    public void setSecondText(String text) {
        mSecondView.setText(text);
    }

    public void setOnPopupClickListener(final OnPopupClickListener listener) {
        // One wrapper is shared by both views; calling this again replaces the listener on both.
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        };
        mFirstView.setOnClickListener(click);
        mSecondView.setOnClickListener(click);
    }

    public View getFirstView() {
        return mFirstView;
    }

    public View getSecondView() {
        return mSecondView;
    }
}

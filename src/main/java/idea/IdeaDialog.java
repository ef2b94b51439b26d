/*
 * Builds the note editor in code as a vertical stack: the passage summary cut to four lines, an
 * edit box for the idea, and a bar holding the private checkbox and the submit button. The
 * constructor reads its contents once from a Bundle made by createArguments. A null bundle reads
 * as empty: no summary, no text, and a private box that is checked and locked. Submitting hides
 * the keyboard, dismisses the dialog, then hands the trimmed text, the summary and the checkbox
 * state to the callback. show() sizes the window and raises the keyboard, and refresh() recolours
 * for day or night.
 */
package idea;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.read.Config.ConfigMgr;

/**
 * The reader's note editor: the passage (summary), the reader's idea on it and whether it is only for
 * oneself. Submitting hands the three to the IdeaEditCallback. A book without a server id has no readers
 * to share with, so its ideas stay private.
 */
public class IdeaDialog extends Dialog {
    public interface IdeaEditCallback {
        void onSubmit(String remark, String summary, boolean isPrivate);
    }

    /**
     * These keys are shared by createArguments and the constructor, so renaming one on only one
     * side loses that value.
     */
    private static final String KEY_SUMMARY = "summary";
    private static final String KEY_REMARK = "remark";
    private static final String KEY_CHAPTER_IDEA = "chapterIdea";
    private static final String KEY_PRIVATE = "isPrivate";
    private static final String KEY_CAN_SHARE = "canShare";

    private final IdeaEditCallback mCallback;
    private final String mSummary;
    private final LinearLayout mRoot;
    private final TextView mSummaryView;
    private final EditText mEditText;
    private final CheckBox mPrivateBox;
    private final Button mSubmit;

    public static Bundle createArguments(String summary, String remark, boolean isPrivate, boolean canShare) {
        return createArguments(summary, remark, null, isPrivate, canShare);
    }

    /** chapterIdea: the reader's idea already on the passage, shown when remark is empty. */
    public static Bundle createArguments(String summary, String remark, String chapterIdea, boolean isPrivate,
                                         boolean canShare) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SUMMARY, summary);
        bundle.putString(KEY_REMARK, remark);
        bundle.putString(KEY_CHAPTER_IDEA, chapterIdea);
        bundle.putBoolean(KEY_PRIVATE, isPrivate);
        bundle.putBoolean(KEY_CAN_SHARE, canShare);
        return bundle;
    }

    public IdeaDialog(Context context, IdeaEditCallback callback, Bundle args) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mCallback = callback;
        // An empty bundle makes every read below return null or false instead of failing.
        if (args == null) {
            args = new Bundle();
        }
        mSummary = args.getString(KEY_SUMMARY);
        String remark = args.getString(KEY_REMARK);
        // A non-empty remark wins. Only a null or empty remark falls back to the chapter idea, so
        // remark "" with chapterIdea "good" shows "good".
        if (TextUtils.isEmpty(remark)) {
            remark = args.getString(KEY_CHAPTER_IDEA);
        }
        boolean canShare = args.getBoolean(KEY_CAN_SHARE);

        int pad = dp(context, 16);
        mRoot = new LinearLayout(context);
        mRoot.setOrientation(LinearLayout.VERTICAL);
        mRoot.setPadding(pad, pad, pad, pad);

        mSummaryView = new TextView(context);
        mSummaryView.setText(mSummary);
        mSummaryView.setMaxLines(4);
        mSummaryView.setEllipsize(TextUtils.TruncateAt.END);
        mRoot.addView(mSummaryView);

        mEditText = new EditText(context);
        mEditText.setHint(R.string.idea_dialog_hint);
        mEditText.setMinLines(3);
        mEditText.setGravity(Gravity.TOP | Gravity.START);
        if (remark != null) {
            mEditText.setText(remark);
            // Puts the cursor after the existing text, so typing adds to it.
            mEditText.setSelection(remark.length());
        }
        mRoot.addView(mEditText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        mPrivateBox = new CheckBox(context);
        mPrivateBox.setText(R.string.idea_dialog_private);
        // Without sharing, the box is checked and disabled, so the idea cannot be made public.
        // With canShare true, it starts at the stored private flag.
        mPrivateBox.setChecked(!canShare || args.getBoolean(KEY_PRIVATE));
        mPrivateBox.setEnabled(canShare);
        // Zero width with weight 1 gives the checkbox the bar's free space and pushes the button
        // to the end.
        bar.addView(mPrivateBox, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        mSubmit = new Button(context);
        mSubmit.setText(R.string.idea_dialog_submit);
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before dismissing, while the edit box is still attached and
                // has a window token.
                B();
                dismiss();
                if (mCallback != null) {
                    // Passes the summary from the arguments, not the ellipsized text on screen.
                    mCallback.onSubmit(mEditText.getText().toString().trim(), mSummary, mPrivateBox.isChecked());
                }
            }
        });
        bar.addView(mSubmit);
        mRoot.addView(bar);

        setContentView(mRoot);
        // A touch outside cancels the dialog without calling the callback, so nothing is
        // submitted.
        setCanceledOnTouchOutside(true);
        // Colours are applied once here. A later change of night mode needs another call to
        // refresh.
        refresh();
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void show() {
        super.show();
        // show always applies the single-window size, full width at the bottom; split-screen
        // sizing needs a separate call to A(true).
        A(false);
        mEditText.requestFocus();
        Window window = getWindow();
        if (window != null) {
            // Asks for the keyboard to appear with the window, since the edit box has just taken
            // focus.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    /** Follows the reader's day or night colours. */
    public void refresh() {
        boolean night = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        // Night mode uses a dark grey background with mid-grey text. The window background gets
        // the same colour, so it matches the root view.
        int background = night ? Color.rgb(0x22, 0x22, 0x22) : Color.WHITE;
        int text = night ? Color.rgb(0x99, 0x99, 0x99) : Color.rgb(0x33, 0x33, 0x33);
        mRoot.setBackgroundColor(background);
        mSummaryView.setTextColor(night ? Color.rgb(0x66, 0x66, 0x66) : Color.GRAY);
        mEditText.setTextColor(text);
        mPrivateBox.setTextColor(text);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(background));
        }
    }

    /** Sizes the dialog for the window: the whole width, or all of a split-screen window. */
    public void A(boolean inMultiWindow) {
        Window window = getWindow();
        if (window != null) {
            // The width always fills. In split screen the height also fills and the dialog is
            // centred; otherwise it wraps its content and sits at the bottom.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    inMultiWindow ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(inMultiWindow ? Gravity.CENTER : Gravity.BOTTOM);
        }
    }

    /** Hides the keyboard (the reader goes to the background, or the note is submitted). */
    public void B() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // When there is no input method service, nothing is hidden.
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }
}

/*
 * Builds the scan-format panel in code: a vertical layout holds a four-column grid with one check
 * box per format, all checked at start, and a button below. On click, the button collects the
 * labels of the checked boxes in list order and passes them to the listener set through
 * setListener. The listener is read at click time, so it may be set after construction.
 */
package popup;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import app.filelist.ScanResultListener;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

/** The "scan more" panel: a check box per format (books, or pictures) and a button that scans for the checked ones. */
public class LocalMenuHelper {
    public static final String[] BOOK_FORMATS = {"txt", "epub", "umd", "pdf", "chm", "ebk2", "ebk3", "doc", "docx", "wps",
            "xls", "xlsx", "et", "ppt", "pptx", "dps"};
    public static final String[] IMAGE_FORMATS = {"jpg", "jpeg", "png", "bmp", "gif", "webp"};

    private final LinearLayout mView;
    private ScanResultListener mListener;

    public LocalMenuHelper(Context context, boolean imageMode) {
        mView = new LinearLayout(context);
        mView.setOrientation(LinearLayout.VERTICAL);
        mView.setBackgroundResource(R.color.local_cell_background);
        int padding = Util.dipToPixel(context, 8);
        mView.setPadding(padding, padding, padding, padding);
        GridLayout grid = new GridLayout(context);
        // Four columns put the 16 book formats in 4 full rows, and the 6 image formats in one full
        // row plus a row of two.
        grid.setColumnCount(4);
        final ArrayList<CheckBox> boxes = new ArrayList<CheckBox>();
        for (String format : imageMode ? IMAGE_FORMATS : BOOK_FORMATS) {
            CheckBox box = new CheckBox(context);
            // The box label is also the format string handed to the listener, so each label must
            // stay a plain extension.
            box.setText(format);
            box.setChecked(true);
            grid.addView(box);
            boxes.add(box);
        }
        mView.addView(grid);
        Button scan = new Button(context);
        scan.setText(R.string.local_scan_start);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> formats = new ArrayList<String>();
                for (CheckBox box : boxes) {
                    if (box.isChecked()) {
                        formats.add(box.getText().toString());
                    }
                }
                // With no listener a click does nothing; with no box checked the listener still
                // gets an empty array.
                if (mListener != null) {
                    mListener.onFormatsSelected(formats.toArray(new String[0]));
                }
            }
        });
        mView.addView(scan);
    }

    public void setListener(ScanResultListener listener) {
        mListener = listener;
    }

    public View getView() {
        return mView;
    }
}

/*
 * Builds the reminder in code rather than from a layout: a centred vertical column with a title, a
 * message naming the book and the configured rest interval, and a button that closes the screen.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.read.Config.ConfigMgr;

/** The rest reminder the reader opens after each reading interval (extras "bname", "bid"): a note and a button back to the book. */
public class Activity_RestMinder extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.WHITE);
        // Converts 24 dp to pixels with the screen density; at density 2.0 this is 48 px. The same
        // value pads the column and sits above and below the message.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText(R.string.rest_remind_title);
        title.setTextSize(20);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        TextView message = new TextView(this);
        String bookName = getIntent().getStringExtra("bname");
        long minutes = ConfigMgr.getInstance().getReadConfig().mRestMindTime;
        // A missing or empty "bname" extra becomes an empty string, so the message still formats
        // without a title. The minutes come from the reading config, not from the intent.
        message.setText(getString(R.string.rest_remind_msg, TextUtils.isEmpty(bookName) ? "" : "《" + bookName + "》", minutes));
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, padding, 0, padding);
        root.addView(message);

        Button back = new Button(this);
        back.setText(R.string.rest_remind_continue);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only finishes this screen, with no result and no setting changed, so the screen
                // beneath it shows again.
                finish();
            }
        });
        root.addView(back);
        setContentView(root);
    }
}

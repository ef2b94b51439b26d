package com.torbedor.iReader.thirdplatform.barcode.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.app.ui.ActivityBase;

/** Shows the text of a scanned code that is neither a link nor a book number (extra "content"). */
public class ResultActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_result_act);
        ((TextView) findViewById(R.id.tvResult)).setText(getIntent().getStringExtra("content"));
    }
}

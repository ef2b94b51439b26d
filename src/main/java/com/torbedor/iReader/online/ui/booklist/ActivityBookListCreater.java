/*
 * Collects a book list's name and description, posts them with the user's name and a signature to
 * the create address, and closes with RESULT_OK when the server answers code 0. The submit button
 * is the only caller of create(). A progress dialog covers the request and is hidden on every
 * answer before the answer is read.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.widget.EditText;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;

import net.HttpCallback;

import org.json.JSONObject;

import http.HttpTask;
import note.NoteContentChecker;

/**
 * Creates a book list from a name and a description; on success it returns RESULT_OK to the screen that
 * started it.
 */
public class ActivityBookListCreater extends ActivityBase {
    public EditText nameEdit;
    public EditText descriptionEdit;

    @Override
    public void assembleToolbar() {
        mToolbar.setTitle(R.string.booklist_create_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booklist_create);
        nameEdit = (EditText) findViewById(R.id.booklist_create_name);
        descriptionEdit = (EditText) findViewById(R.id.booklist_create_description);
        findViewById(R.id.booklist_create_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                create();
            }
        });
    }

    private void create() {
        // The name is trimmed, so a name made only of spaces counts as empty and is refused before
        // any request is sent.
        String name = nameEdit.getText().toString().trim();
        if (name.length() == 0) {
            APP.showToast(R.string.booklist_create_name_empty);
            return;
        }
        ArrayMap<String, String> body = new ArrayMap<>();
        body.put("user_name", Account.getInstance().getUserName());
        body.put("name", name);
        body.put("description", descriptionEdit.getText().toString().trim());
        // Called once the body is complete, so it sees every field that is sent.
        NoteContentChecker.addSignature(body);
        APP.showProgressDialog(getString(R.string.bksh_dialog_processing));
        new HttpTask(new HttpCallback() {
            @Override
            public void onHttpEvent(int event, Object data) {
                // Hidden first, whatever the event, so no answer path leaves the dialog up.
                APP.hideProgressDialog();
                JSONObject json = null;
                // Null or non-string data makes the cast or the parse throw, as does text that is
                // not JSON; each of these leaves json null and shows the network error.
                try {
                    json = new JSONObject((String) data);
                } catch (Exception e) {
                }
                if (json == null) {
                    APP.showToast(R.string.tip_net_error);
                } else if (json.optInt("code", -1) != 0) {
                    APP.showToast(json.optString("msg"));
                } else {
                    // The caller learns of the new list only through RESULT_OK; no data is
                    // attached.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }).send(URL.appendURLParamNoSign(URL.URL_BOOKLIST_CREATE), body);
    }
}

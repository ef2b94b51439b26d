package com.torbedor.iReader.dict;

import android.view.View;

/**
 * Stand-in for the dictionary plugin's answer callback: a look-up ends with an error, a view the plugin drew,
 * or a record (null when the word is not in the dictionary).
 */
public interface TranslateWordListener {
    void TranslateError();

    void TranslateOk(View view);

    void TranslateOk(DictParaphrasisInfo info);
}

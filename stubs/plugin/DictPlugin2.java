package plugin;

import com.syhzx.txtFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.dict.DictWrapper;
import com.torbedor.iReader.dict.TranslateWordListener;
import com.torbedor.iReader.plugin.PluginRely;

import plugins.PluginBase;

/**
 * Stand-in for the second dictionary plugin ("plugin_dict2"): built in and installed (version 4.0); its
 * dictionary looks words up in DictWrapper's word list.
 */
public class DictPlugin2 extends PluginBase {
    public static final String NAME = "plugin_dict2";

    private final PluginRely.IDict dict = new PluginRely.IDict() {
        @Override
        public void translateWord(String word, TranslateWordListener listener) {
            DictWrapper.translateWord(word, listener);
        }

        @Override
        public String translateSupportBy() {
            return APP.getString(R.string.dict_support_by_builtin);
        }
    };

    public DictPlugin2() {
        super(NAME);
        installBuiltIn(4.0);
    }

    public PluginRely.IDict getDict() {
        return dict;
    }

    /** A newer version than the installed one is out (no version is ever ignored here). */
    public boolean needUpdate(double newestVersion) {
        return hasUpdate(newestVersion);
    }
}

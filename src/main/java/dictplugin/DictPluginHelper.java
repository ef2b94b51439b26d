package dictplugin;

import com.torbedor.iReader.plugin.PluginRely;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import fa.UrlRewriter;

/** A dictionary plugin as the selection menu uses it: its dictionary, and the address of its search page. */
public interface DictPluginHelper {

    /** the dictionary that segments and explains selected text, null while the plugin is not ready */
    PluginRely.IDict getSegmenter();

    static String generateYoudaoSearchUrl(String word) {
        try {
            return UrlRewriter.getInstance().rewrite("/dict/youdao?word=" + URLEncoder.encode(word, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return UrlRewriter.getInstance().rewrite("/dict/youdao");
        }
    }
}

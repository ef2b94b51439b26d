package dict;

import com.torbedor.iReader.plugin.PluginRely;

import bc.BookDetailCache;
import plugin.DictPlugin2;
import plugins.PluginBase;

/**
 * Stand-in for the second dictionary plugin as the reader holds it (see DictPlugin2): once initDict() has
 * run, it offers its dictionary as the segmenter of selected text.
 */
public class NewDictPlugin extends DictPlugin2 implements BookDetailCache {
    private boolean initialised;

    @Override
    public void initDict() {
        initialised = true;
    }

    @Override
    public PluginRely.IDict getSegmenter() {
        return initialised ? getDict() : null;
    }

    @Override
    public PluginBase.PluginMeta getPluginInfo() {
        return getPluginMeta();
    }
}

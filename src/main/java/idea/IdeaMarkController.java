package idea;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import cloud.IdeaKeyHelper;
import database.IdeaDbManager;
import wa.IdeaBean;

/**
 * The open book's own ideas, by chapter (1-based): ideas on highlights, grouped by paragraph, and ideas on
 * pages, placed by percent in the chapter. It answers the page's idea counts and idea lists, and tells the
 * page (IdeaMarkListener) which chapters to lay out again when their ideas change.
 */
public class IdeaMarkController {
    /** Told the chapters (config ids: 1-based chapter indexes) whose idea marks changed. */
    public interface IdeaMarkListener {
        void onReadConfigChanged(boolean hl, ArrayList<Integer> configIds);
    }

    /** Gets a page of an idea list. */
    public interface IdeaLoadListener {
        void onLoadResult(boolean result, ArrayList<IdeaBean> data, int page, int total, boolean bLastPage);
    }

    private static final String PREFS = "idea_sync";

    private final BookItem mBook;
    private final HashMap<Integer, ArrayList<LocalIdeaBean>> mChapterIdeas = new HashMap<Integer, ArrayList<LocalIdeaBean>>();
    /** Ideas whose paragraph shows the reader's own mark (private ideas, until markIdea says otherwise). */
    private final Set<String> mMarked = new HashSet<String>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IdeaMarkListener mListener;

    public IdeaMarkController(BookItem book) {
        mBook = book;
        load();
    }

    /** The page shows chapter configId now; listener is told of idea changes (and tells which chapter is shown). */
    public void applyConfig(int configId, IdeaMarkListener listener) {
        mListener = listener;
    }

    /** Ideas are shown again: the book's ideas are read again and the chapter (1-based) is laid out with them. */
    public void loadChapterIdeas(int chapter, String bookId) {
        load();
        ArrayList<Integer> chapters = new ArrayList<Integer>();
        chapters.add(chapter);
        notifyChanged(chapters, null);
    }

    /** The reader likes (or no longer likes) another reader's idea: kept with the ideas' sync state. */
    public void likeIdea(IdeaBean idea, boolean liked) {
        if (idea.getId() == null) {
            return;
        }
        SharedPreferences prefs = APP.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Set<String> likes = new HashSet<String>(prefs.getStringSet("liked", new HashSet<String>()));
        if (liked) {
            likes.add(idea.getId());
        } else {
            likes.remove(idea.getId());
        }
        prefs.edit().putStringSet("liked", likes).apply();
    }

    /** Reads the book's ideas again from the stores and lays every chapter with ideas out again. */
    public void refresh() {
        ArrayList<Integer> chapters = new ArrayList<Integer>(mChapterIdeas.keySet());
        load();
        for (Integer chapter : mChapterIdeas.keySet()) {
            if (!chapters.contains(chapter)) {
                chapters.add(chapter);
            }
        }
        notifyChanged(chapters, null);
    }

    private void load() {
        mChapterIdeas.clear();
        mMarked.clear();
        if (mBook == null) {
            return;
        }
        for (BookHighLight highLight : DBAdapter.getInstance().queryHighLightsList(mBook.mID)) {
            place(highLight);
        }
        for (PercentIdeaBean bean : IdeaDbManager.getInstance().queryPercentIdeas(mBook.mID)) {
            place(bean);
        }
    }

    private static int chapterOf(LocalIdeaBean idea) {
        if (idea instanceof PercentIdeaBean) {
            return ((PercentIdeaBean) idea).chapterId;
        }
        return idea.mIdea == null ? 0 : idea.mIdea.chapterId;
    }

    /** Puts the idea where it belongs now (removing it from where it was); an idea without text has no place. */
    private int place(LocalIdeaBean idea) {
        unplace(idea);
        int chapter = chapterOf(idea);
        if (chapter <= 0 || TextUtils.isEmpty(idea.remark)) {
            return chapter;
        }
        ArrayList<LocalIdeaBean> list = mChapterIdeas.get(chapter);
        if (list == null) {
            list = new ArrayList<LocalIdeaBean>();
            mChapterIdeas.put(chapter, list);
        }
        list.add(idea);
        if (idea.isPrivate() && !idea.isPercent()) {
            mMarked.add(idea.unique);
        }
        return chapter;
    }

    /** Takes the idea out of its chapter; the chapter it was in, 0 when it had none. */
    private int unplace(LocalIdeaBean idea) {
        for (Map.Entry<Integer, ArrayList<LocalIdeaBean>> entry : mChapterIdeas.entrySet()) {
            Iterator<LocalIdeaBean> it = entry.getValue().iterator();
            while (it.hasNext()) {
                LocalIdeaBean item = it.next();
                if (item == idea || (item.isPercent() == idea.isPercent() && TextUtils.equals(item.unique, idea.unique))) {
                    it.remove();
                    mMarked.remove(item.unique);
                    return entry.getKey();
                }
            }
        }
        return 0;
    }

    private void notifyChanged(final ArrayList<Integer> chapters, IdeaMarkListener listener) {
        final IdeaMarkListener target = listener != null ? listener : mListener;
        if (target != null && !chapters.isEmpty()) {
            target.onReadConfigChanged(true, chapters);
        }
    }

    private void notifyChanged(int oldChapter, int newChapter, IdeaMarkListener listener) {
        ArrayList<Integer> chapters = new ArrayList<Integer>();
        if (oldChapter > 0) {
            chapters.add(oldChapter);
        }
        if (newChapter > 0 && newChapter != oldChapter) {
            chapters.add(newChapter);
        }
        notifyChanged(chapters, listener);
    }

    /** A new page idea. */
    public void addIdea(PercentIdeaBean bean) {
        notifyChanged(0, place(bean), null);
    }

    /** The idea (or its place or privacy) changed: it is kept and shown as it is now. */
    public void updateIdea(LocalIdeaBean idea) {
        if (idea instanceof BookHighLight) {
            DBAdapter.getInstance().updateHighLight((BookHighLight) idea);
        } else if (idea instanceof PercentIdeaBean) {
            IdeaDbManager.getInstance().update((PercentIdeaBean) idea);
        }
        int old = unplace(idea);
        notifyChanged(old, place(idea), null);
    }

    /** A highlight changed (colour or remark): its idea is shown as it is now. */
    public void updateHighlight(BookHighLight highLight) {
        int old = unplace(highLight);
        notifyChanged(old, place(highLight), null);
    }

    /** The idea's text was taken away: it leaves its chapter. */
    public void removeIdea(LocalIdeaBean idea) {
        notifyChanged(unplace(idea), 0, null);
    }

    public void refreshIdea(LocalIdeaBean idea, boolean manually) {
        refreshIdea(idea, manually, null);
    }

    /**
     * Shows the idea as it is now; listener (the page's when null) is told its chapter changed. An idea the
     * reader changed by hand that is public no longer carries the private mark.
     */
    public void refreshIdea(LocalIdeaBean idea, boolean manually, IdeaMarkListener listener) {
        int old = unplace(idea);
        int chapter = place(idea);
        if (manually && !idea.isPrivate()) {
            mMarked.remove(idea.unique);
        }
        notifyChanged(old, chapter, listener);
    }

    /**
     * A public idea is shared with the book's readers once an account is signed in: until then its key
     * waits in the list of ideas to send. A private idea (or one without text) leaves that list.
     * isNew tells an idea written just now from one that changed.
     */
    public void syncIdea(LocalIdeaBean idea, boolean isNew, IdeaMarkListener listener) {
        if (idea.unique == null) {
            return;
        }
        SharedPreferences prefs = APP.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String key = "pending_" + IdeaKeyHelper.getBookKey(mBook);
        Set<String> pending = new HashSet<String>(prefs.getStringSet(key, new HashSet<String>()));
        boolean changed;
        if (!idea.isPrivate() && !TextUtils.isEmpty(idea.remark)) {
            changed = pending.add(idea.unique) || isNew;
        } else {
            changed = pending.remove(idea.unique) || isNew;
        }
        prefs.edit().putStringSet(key, pending).apply();
        // the idea is counted and listed where it is now (a new note's text came after updateIdea placed it)
        int old = unplace(idea);
        int chapter = place(idea);
        if (changed) {
            notifyChanged(old, chapter, listener);
        }
    }

    /** Sets or clears the reader's own mark on the idea's paragraph. */
    public void markIdea(LocalIdeaBean idea, boolean marked) {
        if (marked) {
            mMarked.add(idea.unique);
        } else {
            mMarked.remove(idea.unique);
        }
        notifyChanged(0, chapterOf(idea), null);
    }

    /** Makes the page idea private (1) or public (2). */
    public void setPercentIdeaType(PercentIdeaBean bean, int type) {
        bean.noteType = type;
        IdeaDbManager.getInstance().update(bean);
        notifyChanged(0, place(bean), null);
    }

    /** Whether the paragraph of the chapter carries the reader's own mark. */
    public boolean hasMark(int chapter, int paragraph) {
        for (LocalIdeaBean idea : ideasOf(chapter)) {
            if (!idea.isPercent() && idea.getGroupId() == paragraph && mMarked.contains(idea.unique)) {
                return true;
            }
        }
        return false;
    }

    /** The text of the reader's idea on the paragraph, empty when there is none. */
    public String getIdeaContent(int chapter, int paragraph) {
        for (LocalIdeaBean idea : ideasOf(chapter)) {
            if (!idea.isPercent() && idea.getGroupId() == paragraph) {
                return idea.remark;
            }
        }
        return "";
    }

    private ArrayList<LocalIdeaBean> ideasOf(int chapter) {
        ArrayList<LocalIdeaBean> list = mChapterIdeas.get(chapter);
        return list == null ? new ArrayList<LocalIdeaBean>() : list;
    }

    /** The ideas on the paragraph groupId of the chapter (the highlight's first when it has one). */
    public ArrayList<IdeaBean> getIdeas(int chapter, double groupId, BookHighLight highLight) {
        ArrayList<IdeaBean> result = new ArrayList<IdeaBean>();
        for (LocalIdeaBean idea : ideasOf(chapter)) {
            if (!idea.isPercent() && idea.getGroupId() == groupId) {
                if (highLight != null && (idea == highLight || TextUtils.equals(idea.unique, highLight.unique))) {
                    result.add(0, idea);
                } else {
                    result.add(idea);
                }
            }
        }
        return result;
    }

    public int countIdeas(int chapter, double groupId, BookHighLight highLight) {
        return getIdeas(chapter, groupId, highLight).size();
    }

    /** The page ideas of the chapter between the two percents, in their order in the chapter. */
    public ArrayList<IdeaBean> getChapterIdeas(int chapter, float startPercent, float endPercent) {
        ArrayList<PercentIdeaBean> found = new ArrayList<PercentIdeaBean>();
        for (LocalIdeaBean idea : ideasOf(chapter)) {
            if (idea instanceof PercentIdeaBean) {
                float percent = ((PercentIdeaBean) idea).percent;
                if (percent >= startPercent && percent <= endPercent) {
                    int i = 0;
                    while (i < found.size() && found.get(i).percent <= percent) {
                        i++;
                    }
                    found.add(i, (PercentIdeaBean) idea);
                }
            }
        }
        return new ArrayList<IdeaBean>(found);
    }

    public int countChapterIdeas(int chapter, float startPercent, float endPercent) {
        return getChapterIdeas(chapter, startPercent, endPercent).size();
    }

    /** Page page (1-based, pageSize a page) of the ideas on the paragraph; given to listener on the main thread. */
    public void showHighlightIdea(int chapter, double groupId, BookHighLight highLight, int page, int pageSize,
                                  String text, IdeaLoadListener listener) {
        if (highLight != null && highLight.mIdea != null && highLight.mIdea.chapterId > 0) {
            chapter = highLight.mIdea.chapterId;
        }
        deliver(getIdeas(chapter, groupId, highLight), page, pageSize, listener);
    }

    /** Page page (1-based, pageSize a page) of the page ideas of the chapter between the two percents. */
    public void showPageIdea(int chapter, float startPercent, float endPercent, int page, int pageSize,
                             String text, IdeaLoadListener listener) {
        deliver(getChapterIdeas(chapter, startPercent, endPercent), page, pageSize, listener);
    }

    private void deliver(ArrayList<IdeaBean> all, final int page, int pageSize, final IdeaLoadListener listener) {
        if (listener == null) {
            return;
        }
        int from = Math.max(0, (page - 1) * pageSize);
        int to = Math.min(all.size(), from + pageSize);
        final ArrayList<IdeaBean> data = from < to ? new ArrayList<IdeaBean>(all.subList(from, to)) : new ArrayList<IdeaBean>();
        final int total = all.size();
        final boolean last = to >= total;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLoadResult(true, data, page, total, last);
            }
        });
    }

    /** The idea list window closed: pending list results are dropped. */
    public void onIdeaWindowClosed(boolean pageIdeas) {
        mHandler.removeCallbacksAndMessages(null);
    }

    /** The page is gone (markId: the mark it showed, -1 for none): no more results or change reports. */
    public void h(int markId) {
        mHandler.removeCallbacksAndMessages(null);
        mListener = null;
    }
}

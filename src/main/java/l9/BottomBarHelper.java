package l9;

import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.chaprec.ChapterRec.LocalBookRecommendBean;
import com.torbedor.iReader.chaprec.ChapterRec.LocalBookRecommendBean.BooksBean;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The book recommendation at the end of chapters: the recommendation of the open book, its cache file and
 * covers, and the links its page items carry ("iReaderChapRec://?type=..&index=..&tag=..&url=..").
 */
public class BottomBarHelper {
    /** The book whose detail page was opened from a recommendation, until its result comes back (-1 = none). */
    public static int clickedBookIndex = -1;

    public LocalBookRecommendBean recommendBean;
    /** The book recommended at the end of the chapter read now, null when that chapter has none. */
    public BooksBean currentBook;

    /** Works out the recommended book of the chapter being read. */
    public void onChapterChanged(int chapIndex) {
        currentBook = null;
        if (recommendBean == null || recommendBean.getBooks() == null || recommendBean.getBooks().isEmpty()) {
            return;
        }
        int interval = recommendBean.getChapterInterval();
        if (interval > 0 && chapIndex % interval == interval - 1) {
            List<BooksBean> books = recommendBean.getBooks();
            currentBook = books.get((chapIndex / interval) % books.size());
        }
    }

    public static String getCachePath(String key) {
        return PATH.getCacheDirInternal() + "chaprec" + File.separator + key;
    }

    public static String getCoverPath(String url) {
        return FileDownloadConfig.getDownloadFullIconPathHashCode(url);
    }

    /** Downloads a cover unless it is there already. */
    public static void downloadCover(String url, String path) {
        if (TextUtils.isEmpty(url) || new File(path).exists()) {
            return;
        }
        new HttpChannel().download(url, path);
    }

    public static void writeFile(byte[] data, String path) {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(data);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            LOG.e(e);
        }
    }

    /** The parameter part of a recommendation link (after "?"). */
    public static String parseParams(String link) {
        int url = link.indexOf("url=");
        int start = link.indexOf('?');
        return start < 0 || url >= 0 && start > url ? link : link.substring(start + 1);
    }

    /** A parameter's value; "url" runs to the end of the link, since the address has parameters of its own. */
    public static String getParam(String params, String key) {
        String prefix = key + "=";
        int start = params.startsWith(prefix) ? 0 : params.indexOf("&" + prefix);
        if (start < 0) {
            return "";
        }
        start = params.indexOf(prefix, start) + prefix.length();
        if ("url".equals(key)) {
            return params.substring(start);
        }
        int end = params.indexOf('&', start);
        return params.substring(start, end < 0 ? params.length() : end);
    }

    public static int getBookIndex(String params) {
        return toInt(getParam(params, "index"));
    }

    public static int getTagIndex(String params) {
        return toInt(getParam(params, "tag"));
    }

    public static String getLinkUrl(String link) {
        return getParam(parseParams(link), "url");
    }

    public static BooksBean getBookAt(int index, LocalBookRecommendBean bean) {
        if (bean == null || bean.getBooks() == null || index < 0 || index >= bean.getBooks().size()) {
            return null;
        }
        return bean.getBooks().get(index);
    }

    public static BooksBean findBookById(String bookId, LocalBookRecommendBean bean) {
        if (bean == null || bean.getBooks() == null) {
            return null;
        }
        for (BooksBean book : bean.getBooks()) {
            if (String.valueOf(book.getId()).equals(bookId)) {
                return book;
            }
        }
        return null;
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}

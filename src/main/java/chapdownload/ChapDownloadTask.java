package chapdownload;

import java.util.List;

import cloud.ChapterDownload;

/**
 * A download of a run of chapters of a serialized EPUB (book type 24). It is a ChapterDownload, so its
 * ProgressListener and ProgressInfo are ChapterDownload's (one type under both names).
 */
public class ChapDownloadTask extends ChapterDownload {

    /** @param chapters the chapter files to fetch, in order (1-based) */
    public ChapDownloadTask(int bookId, List<Integer> chapters) {
        super(bookId, chapters, true);
    }
}

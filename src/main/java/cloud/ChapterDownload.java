package cloud;

public class ChapterDownload {
}

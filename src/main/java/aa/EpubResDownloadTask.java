package aa;

public class EpubResDownloadTask {
}

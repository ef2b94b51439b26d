package reader;

public class ImageViewerWindow {
}

package image;

public class ImageTarget {
}

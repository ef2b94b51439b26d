package readview;

public interface ReadLayoutListener {
}

package webwindow;

/** The close mark of a web pop-up window was tapped. */
public interface CloseIconListener {
    void onCloseClick();
}

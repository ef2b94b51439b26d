package readview;

/** Hears a panel over the reading page open, close, or be cancelled. */
public interface ReadLayoutListener {
    void onShow();

    void onDismiss();

    void onCancel();
}

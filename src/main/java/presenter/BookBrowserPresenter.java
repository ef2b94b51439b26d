package presenter;

public interface BookBrowserPresenter {
}

package zc;

public class BookMenuPresenter {
}

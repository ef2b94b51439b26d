package book;

public class OnlineReadPresenter {
}

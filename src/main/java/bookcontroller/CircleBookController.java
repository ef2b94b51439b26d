package bookcontroller;

import com.torbedor.iReader.read.Book.BookItem;

import ic.BookBrowserController;

/** A book of a reading circle (book club, resource type 2): read like any book, with the circle's chapter talk. */
public class CircleBookController extends BookBrowserController {

    public CircleBookController(BookItem item) {
        super(item);
    }
}

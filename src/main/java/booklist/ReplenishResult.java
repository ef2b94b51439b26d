package booklist;

import com.torbedor.iReader.online.ui.booklist.detail.BeanReplenishBook;

import java.util.ArrayList;

/** A page of the books suggested for a list, with how many there are (suggested and extra ones). */
public class ReplenishResult {
    public int bookCount;
    public int extraCount;
    public ArrayList<BeanReplenishBook> books;
}

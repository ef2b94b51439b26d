package chaplist;

/** The catalogue's bottom button and title: 1 download the ordered chapters, 2 export the notes, 3 the book's page. */
public interface OnBottomClickListener {
    void onBottomClick(int type);
}

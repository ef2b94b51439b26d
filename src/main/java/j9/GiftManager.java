package j9;

import divide.DividePageLoader;

/** Gifts readers send to a book's author, shown in the chapter pages. */
public class GiftManager {
    /**
     * A gift that was just sent, as the gift page returns it. The reader hands it to the page layout: the first
     * chapter laid out after that is the one whose pages show the gift.
     */
    public static class GiftInfo implements DividePageLoader.Listener {
        public int giftId;
        public String giftName;
        public String image;
        public String userName;
        public String userNick;
        public int commentStyle;
        public String defaultComment;
        public int arc;
        /** The chapter (engine index) that shows the gift, -1 until one is laid out. */
        public int chapterIndex = -1;

        @Override
        public void onPagesDivided(int chapterIndex) {
            if (this.chapterIndex < 0) {
                this.chapterIndex = chapterIndex;
            }
        }
    }
}

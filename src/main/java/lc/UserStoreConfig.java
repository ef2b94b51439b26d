package lc;

/** The reader's own theme ("theme_user"): its colours, or a picture of its own as the background. */
public class UserStoreConfig {
    public int bgColor;
    public int fontColor;
    public String bgImgPath;
    public boolean useBgImg;
}

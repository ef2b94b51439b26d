package lc;

/** An entry of the reading menus' theme, style or layout lists. */
public class ReadStyleItem {
    /** Its key: theme_bg1.., theme_bg_yejian (night), style_default.., theme_user (the reader's own). */
    public String name;
    /** The name of the string resource of its label (def, publish, web, fresh), or its name. */
    public String summary;
    /** A picture of the theme to download, if it has one. */
    public String imageUrl;
}

package webjump;

/** Opening a web address from the reader goes through web.WebPageOpener. */
public class PageJumper {
}

package webjump;

public class PageJumper {
}

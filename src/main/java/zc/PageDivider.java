package zc;

public class PageDivider {
}

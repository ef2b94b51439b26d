package vb;

/** One page of a paged answer; page counts from 1. */
public class PagedResult<T> {
    public T data;
    public int total;
    public int page;
    public int pageCount;
}

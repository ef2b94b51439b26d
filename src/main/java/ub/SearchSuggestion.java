package ub;

/**
 * A search word offered by the server. type is the field it was found in, and the search then looks only
 * there: 0 any field, 1 list name, 2 tag, 3 the list maker's nick.
 */
public class SearchSuggestion {
    public String keyword;
    public int type;
}

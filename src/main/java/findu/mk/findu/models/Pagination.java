package findu.mk.findu.models;

import java.util.List;

/**
 * One page of a paged list: the page number, the number of pages and the page's docs.
 */
public class Pagination<T> {
    private int page;
    private int totalPages;
    private List<T> docs;

    public int getPage() {
        return page;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public List<T> getDocs() {
        return docs;
    }
}

/*
 * Holds a list response's page number and end flag, both plain ints with no checks.
 */
package bean;

/**
 * Paging state of a list response.
 */
public class Pagination {
    private int page;
    private int isEnd;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getIsEnd() {
        return isEnd;
    }

    public void setIsEnd(int isEnd) {
        this.isEnd = isEnd;
    }
}

package ru.seltevo.common.model;

/*
 * Stand-in for the billing server's paging: page index from 1, page size and the record count.
 */
public class Page {
    private final int pageIndex;
    private final int pageSize;
    private int recordCount;

    public Page(int pageIndex, int pageSize) {
        this.pageIndex = Math.max(pageIndex, 1);
        this.pageSize = pageSize;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getPageFirstRecordNumber() {
        return (pageIndex - 1) * Math.max(pageSize, 0);
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int count) {
        recordCount = count;
    }
}

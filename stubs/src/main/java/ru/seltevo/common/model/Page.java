package ru.seltevo.common.model;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class Page {
    public int getPageFirstRecordNumber() { return 0; }
    public int getPageSize() { return 0; }
    public void setRecordCount(int count) { }
}

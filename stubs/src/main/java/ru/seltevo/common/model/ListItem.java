package ru.seltevo.common.model;

/*
 * Stand-in for the billing server's list entry: an id and a title.
 */
public interface ListItem {
    int getId();

    String getTitle();
}

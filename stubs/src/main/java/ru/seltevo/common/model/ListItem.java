package ru.seltevo.common.model;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public interface ListItem {
    int getId();
    String getTitle();
}

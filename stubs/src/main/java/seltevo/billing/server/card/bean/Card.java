package seltevo.billing.server.card.bean;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class Card {
}

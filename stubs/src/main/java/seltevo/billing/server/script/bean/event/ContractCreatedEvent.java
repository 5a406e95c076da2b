package seltevo.billing.server.script.bean.event;

import seltevo.billing.server.contract.bean.Contract;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class ContractCreatedEvent extends Event {
    public ContractCreatedEvent(seltevo.billing.server.contract.bean.Contract contract, int userId) { }
}

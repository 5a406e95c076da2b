package seltevo.billing.server.script.bean.event;

import seltevo.billing.server.contract.bean.Contract;

/*
 * Stand-in for the billing server's event of a contract that has been created, with the user who
 * created it (-1: none).
 */
public class ContractCreatedEvent extends Event {
    private final Contract contract;
    private final int userId;

    public ContractCreatedEvent(Contract contract, int userId) {
        this.contract = contract;
        this.userId = userId;
    }

    @Override
    public String toString() {
        return "ContractCreatedEvent cid=" + contract.getId() + " user=" + userId;
    }
}

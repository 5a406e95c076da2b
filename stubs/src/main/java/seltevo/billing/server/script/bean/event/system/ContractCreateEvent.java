package seltevo.billing.server.script.bean.event.system;

import seltevo.billing.server.contract.bean.ContractPattern;
import seltevo.billing.server.script.bean.event.Event;

/*
 * Stand-in for the billing server's event of a contract being made from a pattern, handed to each
 * module twice: first in check mode (before the contract exists; a module sets an error to stop
 * the creation), then for the created contract.
 */
public class ContractCreateEvent extends Event {
    private final ContractPattern pattern;
    private final boolean check;
    private final int contractId;
    private final int userId;
    private String error;

    public ContractCreateEvent(ContractPattern pattern, boolean check, int contractId, int userId) {
        this.pattern = pattern;
        this.check = check;
        this.contractId = contractId;
        this.userId = userId;
    }

    public ContractPattern getPattern() {
        return pattern;
    }

    public boolean isCheck() {
        return check;
    }

    /** Null: no error. */
    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public int getContractID() {
        return contractId;
    }

    public int getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "ContractCreateEvent pattern=" + pattern.getId() + (check ? " check" : " cid=" + contractId);
    }
}

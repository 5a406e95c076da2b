package seltevo.billing.server.contract.bean;

/*
 * Stand-in for the billing server's value of an e-mail contract parameter.
 */
public class ContractEmailParamValue {
    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}

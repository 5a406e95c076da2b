package seltevo.billing.server.call.bean;

import java.util.Date;

/*
 * Stand-in for the call module's login: a phone login of a contract with its period, status
 * (true = access allowed) and password.
 */
public class Login {
    private int id;
    private int cid;
    private int login;
    private String pswd;
    private boolean status = true;
    private Date date1;
    private Date date2;
    private String comment;
    private int objectId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getLogin() {
        return login;
    }

    public void setLogin(int login) {
        this.login = login;
    }

    public String getPswd() {
        return pswd;
    }

    public void setPswd(String pswd) {
        this.pswd = pswd;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public Date getDate1() {
        return date1;
    }

    public void setDate1(Date date1) {
        this.date1 = date1;
    }

    public Date getDate2() {
        return date2;
    }

    public void setDate2(Date date2) {
        this.date2 = date2;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    /** Not kept: nothing reads it. */
    public void setMaxSession(int maxSession) {
    }
}

package seltevo.billing.server.call.bean;

import java.util.Date;

/*
 * Stand-in for the billing server's class of the same name: only the members this module calls.
 */
public class Login {
    public int getId() { return 0; }
    public void setId(int id) { }
    public int getCid() { return 0; }
    public void setCid(int cid) { }
    public int getLogin() { return 0; }
    public void setLogin(int login) { }
    public String getPswd() { return null; }
    public void setPswd(String pswd) { }
    public boolean getStatus() { return false; }
    public void setStatus(boolean status) { }
    public Date getDate1() { return null; }
    public void setDate1(Date d) { }
    public Date getDate2() { return null; }
    public void setDate2(Date d) { }
    public String getComment() { return null; }
    public void setComment(String c) { }
    public int getObjectId() { return 0; }
    public void setObjectId(int id) { }
    public void setMaxSession(int n) { }
}

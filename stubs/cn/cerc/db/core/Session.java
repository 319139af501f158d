// Stand-in for the framework's session: a plain holder of the signed-in user; an empty user code
// is a guest.
package cn.cerc.db.core;

public class Session implements ISession {
    private final String corpNo;
    private final String userCode;
    private final String userName;
    private final boolean superUser;

    public Session(String corpNo, String userCode, String userName, boolean superUser) {
        this.corpNo = corpNo;
        this.userCode = userCode;
        this.userName = userName;
        this.superUser = superUser;
    }

    public static Session guest() {
        return new Session("", "", "", false);
    }

    @Override
    public String getCorpNo() {
        return corpNo;
    }

    @Override
    public String getUserCode() {
        return userCode;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public boolean isSuperUser() {
        return superUser;
    }

    public boolean logon() {
        return !userCode.isEmpty();
    }
}

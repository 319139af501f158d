// Stand-in for the framework's session type: who is signed in (corp, user, name, super user).
package cn.cerc.db.core;

public interface ISession {
    String getCorpNo();

    String getUserCode();

    String getUserName();

    boolean isSuperUser();
}

// Stand-in for the framework's handle: everything that runs for a user reaches the session through it.
package cn.cerc.db.core;

public interface IHandle {
    ISession getSession();

    default void setSession(ISession session) {
    }

    default String getCorpNo() {
        return getSession().getCorpNo();
    }

    default String getUserCode() {
        return getSession().getUserCode();
    }

    default boolean isSuperUser() {
        return getSession().isSuperUser();
    }
}

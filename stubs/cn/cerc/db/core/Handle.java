// Stand-in for the framework's handle that acts for another handle's user.
package cn.cerc.db.core;

public class Handle implements IHandle {
    private ISession session;

    public Handle(IHandle handle) {
        this.session = handle.getSession();
    }

    @Override
    public ISession getSession() {
        return session;
    }

    @Override
    public void setSession(ISession session) {
        this.session = session;
    }
}

package site.obvoro.common.admin;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.ISession;
import cn.cerc.db.core.Session;

/**
 * The token of a call to the server of another company, made on behalf of the handle's user.
 */
public class RemoteToken implements IHandle {
    private final ISession session;

    public RemoteToken(IHandle handle, String corpNo) {
        ISession user = handle.getSession();
        this.session = new Session(corpNo, user.getUserCode(), user.getUserName(), false);
    }

    @Override
    public ISession getSession() {
        return session;
    }
}

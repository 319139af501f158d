package site.obvoro.common.admin;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.ISession;

/**
 * The token of a call to the central server on behalf of the handle's user.
 */
public class CenterToken implements IHandle {
    private final IHandle handle;

    public CenterToken(IHandle handle) {
        this.handle = handle;
    }

    @Override
    public ISession getSession() {
        return handle.getSession();
    }
}

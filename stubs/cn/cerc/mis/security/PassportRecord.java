// Stand-in for the framework's rights on a permission code; the sign-in stand-in gives a signed-in
// user every right.
package cn.cerc.mis.security;

import cn.cerc.db.core.IHandle;

public class PassportRecord {
    private final boolean allowed;

    public PassportRecord(IHandle handle, String permissionCode) {
        this.allowed = !handle.getUserCode().isEmpty();
    }

    public boolean isExecute() {
        return allowed;
    }

    public boolean isOutput() {
        return allowed;
    }

    public boolean isFinish() {
        return allowed;
    }

    public boolean isCancel() {
        return allowed;
    }
}

// Stand-in for the framework's entity base: subclasses hold one table row in their fields and may
// fill values in the insert and update hooks.
package cn.cerc.mis.ado;

import cn.cerc.db.core.IHandle;

public abstract class CustomEntity {

    public void onInsertPost(IHandle handle) {
    }

    public void onUpdatePost(IHandle handle) {
    }
}

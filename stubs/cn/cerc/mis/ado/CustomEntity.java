// Stand-in for the framework's entity base: subclasses hold one table row in their fields and may
// fill values in the insert and update hooks.
package cn.cerc.mis.ado;

import cn.cerc.db.core.IHandle;

public abstract class CustomEntity {
    private Runnable saver;

    /** Set by the entity access that read the entity: how post() writes it back. */
    void setSaver(Runnable saver) {
        this.saver = saver;
    }

    /** Saves the changed entity to the row it was read from. */
    public void post() {
        if (saver == null)
            throw new IllegalStateException("the entity was not read from the database");
        saver.run();
    }

    public void onInsertPost(IHandle handle) {
    }

    public void onUpdatePost(IHandle handle) {
    }
}

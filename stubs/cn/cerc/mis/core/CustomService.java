// Stand-in for the framework's service base whose entry methods take no arguments: the caller's
// session and the input are set on the bean, the method answers true or false and fills dataOut().
package cn.cerc.mis.core;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.ISession;

public abstract class CustomService implements IHandle {
    private ISession session;
    private DataSet dataIn = new DataSet();
    private final DataSet dataOut = new DataSet();

    @Override
    public ISession getSession() {
        return session;
    }

    @Override
    public void setSession(ISession session) {
        this.session = session;
    }

    public DataSet dataIn() {
        return dataIn;
    }

    public void setDataIn(DataSet dataIn) {
        this.dataIn = dataIn;
    }

    public DataSet dataOut() {
        return dataOut;
    }
}

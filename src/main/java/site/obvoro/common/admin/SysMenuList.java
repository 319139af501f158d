package site.obvoro.common.admin;

import java.util.Optional;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;

/**
 * The system's menu functions, and the sample data that may be configured for each (table
 * s_sys_menu; SampleData_ holds a data set as JSON).
 */
public class SysMenuList {

    /** The sample data configured for the menu code, if any. */
    public Optional<DataSet> getSampleData(IHandle handle, String code) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select SampleData_ from s_sys_menu");
        query.addWhere().eq("Code_", code).build();
        query.openReadonly();
        if (query.eof() || Utils.isEmpty(query.getString("SampleData_")))
            return Optional.empty();
        return Optional.of(new DataSet().setJson(query.getString("SampleData_")));
    }
}

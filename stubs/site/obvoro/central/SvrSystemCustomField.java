// Stand-in for the central server's catalogue of the columns of each salary table (not part of this
// module), kept in the same database (s_system_custom_field).
package site.obvoro.central;

import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.IService;

@Component
public class SvrSystemCustomField implements IService {

    /** The columns of the table TCode_, or the column Col_; all columns when neither is given. */
    public DataSet search(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select TCode_,TName_,FCode_,FName_,Col_,Property_ from s_system_custom_field");
        var where = query.addWhere();
        if (headIn.hasValue("TCode_"))
            where.eq("TCode_", headIn.getString("TCode_"));
        if (headIn.hasValue("Col_"))
            where.eq("Col_", headIn.getInt("Col_"));
        where.build();
        query.add("order by Col_");
        query.openReadonly();
        return query.setState(1);
    }
}

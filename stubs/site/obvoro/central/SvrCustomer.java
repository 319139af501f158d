// Stand-in for the customer list of the CRM module (not part of this module), for the customer
// picker: the caller's corp's customers in the same database.
package site.obvoro.central;

import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.IService;

@Component
public class SvrCustomer implements IService {

    public DataSet search(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select Code_,ShortName_ as Name_ from cusinfo");
        query.addWhere().eq("CorpNo_", handle.getCorpNo()).build();
        query.add("order by Code_");
        query.openReadonly();
        return query.setState(1);
    }
}

// Stand-in for the user services of the central administration server (not part of this module):
// user names and the user list, read from the same database's user table.
package site.obvoro.central;

import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.IService;

@Component
public class TAppUserInfo implements IService {

    /** The code and name of the users create_code_ and update_code_. */
    public DataSet searchUsers(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select Code_,Name_ from s_userinfo");
        query.addWhere().eq("Code_", headIn.getString("create_code_")).or().eq("Code_", headIn.getString("update_code_"))
                .build();
        query.openReadonly();
        return query.setState(1);
    }

    /** The users of the caller's corp, only the enabled ones when Enabled_ is given. */
    public DataSet userList(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select Code_,Name_,SuperUser_ from s_userinfo");
        var where = query.addWhere().eq("CorpNo_", handle.getCorpNo());
        if (headIn.hasValue("Enabled_"))
            where.eq("Enabled_", headIn.getInt("Enabled_"));
        where.build();
        query.add("order by Code_");
        query.openReadonly();
        return query.setState(1);
    }
}

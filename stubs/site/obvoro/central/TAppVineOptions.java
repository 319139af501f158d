// Stand-in for the company options of the central administration server (not part of this module),
// kept in the same database.
package site.obvoro.central;

import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.IService;

@Component
public class TAppVineOptions implements IService {

    private static MysqlQuery open(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from s_vine_options");
        query.addWhere().eq("CorpNo_", headIn.getString("CorpNo_")).eq("Code_", headIn.getString("Code_")).build();
        query.open();
        return query;
    }

    /** The option's Value_, none when it is not set. */
    public DataSet getOptionValue(IHandle handle, DataRow headIn) {
        return open(handle, headIn).setState(1);
    }

    public DataSet saveOption(IHandle handle, DataRow headIn) {
        MysqlQuery query = open(handle, headIn);
        if (query.eof())
            query.append();
        else
            query.edit();
        query.setValue("CorpNo_", headIn.getString("CorpNo_")).setValue("Code_", headIn.getString("Code_"))
                .setValue("Name_", headIn.getString("Name_")).setValue("Value_", headIn.getString("Value_"));
        query.post();
        return new DataSet().setState(1);
    }
}

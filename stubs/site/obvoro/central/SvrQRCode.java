// Stand-in for the short-code service of the central administration server (not part of this
// module), kept in the same database: a short code stands for the data and the decoding page of a
// QR code until its expiry time. Answers use the names code_, name_, data_, expiration_time_, class_.
package site.obvoro.central;

import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.IService;
import cn.cerc.mis.security.Permission;

@Component
@Permission("guest")
public class SvrQRCode implements IService {

    private static MysqlQuery open(IHandle handle, String code) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select Code_ code_,Name_ name_,Data_ data_,ExpirationTime_ expiration_time_,Class_ class_");
        query.add("from s_qrcode");
        query.addWhere().eq("Code_", code).build();
        query.openReadonly();
        return query;
    }

    public DataSet create(IHandle handle, DataRow headIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from s_qrcode");
        query.addWhere().eq("Code_", headIn.getString("Code_")).build();
        query.open();
        query.append();
        for (String field : new String[] { "CorpNo_", "Code_", "Data_", "Name_", "ExpirationTime_", "Class_" })
            query.setValue(field, headIn.getValue(field));
        query.post();
        return open(handle, headIn.getString("Code_")).setState(1);
    }

    public DataSet download(IHandle handle, DataRow headIn) {
        return open(handle, headIn.getString("code_")).setState(1);
    }

    /** The code's record, expired or not: the caller judges the expiry. */
    public DataSet scanCodeNoJudgment(IHandle handle, DataRow headIn) throws DataValidateException {
        MysqlQuery query = open(handle, headIn.getString("code_"));
        if (query.eof())
            throw new DataValidateException(String.format("%s 二维码不存在", headIn.getString("code_")));
        return query.setState(1);
    }
}

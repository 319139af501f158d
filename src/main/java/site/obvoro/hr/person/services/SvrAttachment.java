/*
 * Lists, adds, edits and removes employee attachment rows in p_hr_accessory, always scoped to the
 * caller's corporation through the handle. search builds a filtered read-only query joined to the
 * employee table for the name. append inserts a row and returns its UID_. modify, delete and
 * deleteImage each locate one row by the UID_ sent in the request head. Every method returns a
 * DataSet with state 1 and storage disabled.
 */
package site.obvoro.hr.person.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.BuildQuery;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.IService;
import cn.cerc.mis.core.LastModified;

import java.text.ParseException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.WorkingException;
import site.obvoro.common.crm.bo.CusNotFindException;
import site.obvoro.common.hr.entity.PAccessoryEntity;

@Component
@Scope("prototype")
@LastModified(name = "张三", date = "2024-04-08")
public class SvrAttachment implements IService {

    public DataSet search(IHandle handle, DataRow headIn) throws CusNotFindException, ParseException {
        BuildQuery build = new BuildQuery(handle);

        build.byField("p.CorpNo_", handle.getCorpNo());
        // Each optional filter is added only when the head has that field, so a head with none of
        // them lists every attachment of the corporation; SearchText_ is matched through byLink
        // across the file name, employee name and employee code.
        if (headIn.hasValue("SearchText_")) {
            build.byLink(new String[]{"FileName_", "h.Name_", "h.Code_"}, headIn.getString("SearchText_"));
        }
        if (headIn.hasValue("HCode_")) {
            build.byField("p.HCode_", headIn.getString("HCode_"));
        }

        if (headIn.hasValue("UID_")) {
            build.byField("p.UID_", headIn.getInt("UID_"));
        }

        build.add("select p.*,h.Name_ from %s p", "p_hr_accessory");
        // The left join keeps attachments whose HCode_ matches no employee of the same
        // corporation, and Name_ is then null for those rows.
        build.add("left join %s h on h.CorpNo_='%s' and p.HCode_=h.Code_", "p_hr", handle.getCorpNo());
        MysqlQuery query = build.openReadonly();
        return query.setState(1).disableStorage();
    }

    public DataSet append(IHandle handle, DataRow headIn) throws CusNotFindException, ParseException {
        String fileUrl = headIn.getString("FileUrl_");
        String fileName = headIn.getString("FileName_");
        String hcode = headIn.getString("HCode_");
        int fileType = headIn.getInt("FileType_");
       String describe = headIn.getString("Describe_");

        // insert yields the new entity, and its UID_ is echoed in the output head so the caller
        // can address the row in later modify or delete calls.
        PAccessoryEntity cdsTmp = EntityMany.open(handle, PAccessoryEntity.class,
                where -> where.eq("HCode_", hcode)
        ).insert(
                item -> {
                    item.setCorpNo_(handle.getCorpNo());
                    item.setHCode_(hcode);
                    item.setFileName_(fileName);
                    item.setFileUrl_(fileUrl);
                    item.setFileType_(fileType);
                    item.setDescribe_(describe);
                }
        );

        DataSet dataOut = new DataSet();
        dataOut.head().setValue("UID_", cdsTmp.getUID_());
        return dataOut.setState(1).disableStorage();
    }

    public DataSet modify(IHandle handle, DataRow headIn) throws CusNotFindException, ParseException {
        String fileUrl = headIn.getString("FileUrl_");
        String fileName = headIn.getString("FileName_");
        int fileType = headIn.getInt("FileType_");
       String describe = headIn.getString("Describe_");

        //先查询出该记录
        EntityOne.open(handle, PAccessoryEntity.class
                , headIn.getInt("UID_")
        ).update(
                      item -> {
                        // Only an empty file name keeps the stored name, whereas URL, type and
                        // description are overwritten every time, even with empty values.
                        if (!("".equals(fileName)))
                            item.setFileName_(fileName);
                        item.setFileUrl_(fileUrl);
                        item.setFileType_(fileType);
                        item.setDescribe_(describe);
                    }

        );
        return new DataSet().setState(1).disableStorage();
    }

    public DataSet delete(IHandle handle, DataRow headIn) throws DataValidateException, WorkingException {
        // A UID_ with no matching row raises WorkingException before delete runs, so removing an
        // already removed attachment reports an error.
        EntityOne.open(handle, PAccessoryEntity.class
                , headIn.getString("UID_")
        ).isEmptyThrow(() -> new WorkingException("图片信息已不存在")).delete();

        return new DataSet().setState(1).disableStorage();
    }

    public DataSet deleteImage(IHandle handle, DataRow headIn) throws DataValidateException, WorkingException {
        // Unlike delete, the row survives here; only its URL and file name are blanked, keeping
        // HCode_, type and description.
        EntityOne.open(handle, PAccessoryEntity.class
                , headIn.getString("UID_")
        ).isEmptyThrow(() -> new WorkingException("图片信息已不存在")).update(
                      item -> {
                        item.setFileUrl_("");
                        item.setFileName_("");
                    }

        );

        return new DataSet().setState(1).disableStorage();
    }
}

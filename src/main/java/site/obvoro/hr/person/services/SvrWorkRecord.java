/*
 * Lists, adds, edits and deletes staff work-history records in p_hr_workrecord. search filters by
 * company, optional staff code, optional UID and an optional entry-date range, then adds display
 * names for the staff member and for the creating and updating users. append and modify require a
 * staff code and both dates before writing. modify and delete locate a single record by UID_ and
 * throw WorkingException when it is missing. append returns only the new UID_, while modify and
 * delete return the entity's data set.
 */
package site.obvoro.hr.person.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.BuildQuery;
import cn.cerc.mis.ado.BatchCache;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.IService;

import org.springframework.stereotype.Component;

import site.obvoro.common.cache.UserList;
import site.obvoro.common.core.WorkingException;
import site.obvoro.common.hr.entity.PhrEntity;
import site.obvoro.hr.person.entity.PhrWorkrecordEntity;

@Component
public class SvrWorkRecord implements IService {
    // ERP工作经历查询服务
    public DataSet search(IHandle handle, DataRow headIn) {
        // 构建查询参数
        BuildQuery query = new BuildQuery(handle);
        // Every search is limited to the caller's company.
        query.byField("p.CorpNo_", handle.getCorpNo());
        // Request keys DateFrom and DateTo differ from the column name InDate_.
        if (headIn.hasValue("Code_"))
            query.byField("p.Code_", headIn.getString("Code_"));
        if (headIn.hasValue("UID_"))
            query.byField("p.UID_", headIn.getString("UID_"));
        // With both dates the condition is a range, with one date it is an open-ended bound, and
        // with neither there is no date condition; DateFrom alone gives p.InDate_ >= that date.
        if (headIn.hasValue("DateFrom")) {
            if (headIn.hasValue("DateTo")) {
                query.byBetween("p.InDate_", headIn.getFastDate("DateFrom"), headIn.getFastDate("DateTo"));
            } else {
                query.byParam(String.format("p.InDate_ >= '%s'", headIn.getFastDate("DateFrom")));
            }
        } else {
            if (headIn.hasValue("DateTo")) {
                query.byParam(String.format("p.InDate_ <= '%s'", headIn.getFastDate("DateTo")));
            }
        }

        query.add("select p.UID_,p.Code_,p.CorpNo_,p.InDate_,p.LeaveDate_,p.Address_,p.Name_,p.TechName_,");
        query.add("p.Pay_,p.Remark_,p.AppUser_,p.AppDate_,p.UpdateUser_,p.UpdateDate_");
        query.add("from %s p", "p_hr_workrecord");
        // Sorted by staff code, and within one code the latest entry date comes first.
        query.setOrderText("order by p.Code_,p.InDate_ desc");
        query.openReadonly();

        // 扩展字段值
        BatchCache<PhrEntity> staffBatch = EntityQuery.findBatch(handle, PhrEntity.class);
        // PName, UpdateName and AppName are not selected columns; they are added to each row after
        // reading, from the staff cache and the user list.
        while (query.dataSet().fetch()) {
            query.dataSet().setValue("PName",
                    staffBatch.getOrDefault(PhrEntity::getName_, query.dataSet().getString("Code_")));
            query.dataSet().setValue("UpdateName", UserList.getName(query.dataSet().getString("UpdateUser_")));
            query.dataSet().setValue("AppName", UserList.getName(query.dataSet().getString("AppUser_")));
        }
        return query.dataSet().setState(1);
    }

    // ERP工作经历增加服务
    public DataSet append(IHandle handle, DataRow headIn) throws WorkingException {
        // 数据验证
        if (Utils.isEmpty(headIn.getString("Code_"))) {
            throw new WorkingException("员工代码不能为空");
        }
        // Both dates must be present, so a record with only one date is rejected before any write.
        if (Utils.isEmpty(headIn.getString("InDate_")) || Utils.isEmpty(headIn.getString("LeaveDate_"))) {
            throw new WorkingException("入职日期或离职日期不能为空");
        }

        // 增加数据
        PhrWorkrecordEntity cdsTmp = EntityMany.open(handle, PhrWorkrecordEntity.class,
                        where -> where.eq("Code_", headIn.getString("Code_")))
                .insert(item -> {
                    // CorpNo_ comes from the session, not the request, so the record belongs to
                    // the caller's company.
                    item.setCorpNo_(handle.getCorpNo());
                    item.setCode_(headIn.getString("Code_"));
                    item.setInDate_(headIn.getDatetime("InDate_"));
                    item.setLeaveDate_(headIn.getDatetime("LeaveDate_"));
                    item.setName_(headIn.getString("Name_"));
                    item.setAddress_(headIn.getString("Address_"));
                    item.setTechName_(headIn.getString("TechName_"));
                    item.setPay_(headIn.getDouble("Pay_"));
                    item.setRemark_(headIn.getString("Remark_"));
                });

        DataSet dataOut = new DataSet();
        // Only the generated UID_ is returned, which is the key that modify and delete need.
        dataOut.head().setValue("UID_", cdsTmp.getUID_());

        return dataOut.setState(1);
    }

    // ERP工作经历修改服务
    public DataSet modify(IHandle handle, DataRow headIn) throws DataValidateException, WorkingException {
        // 数据验证
        if (Utils.isEmpty(headIn.getString("Code_"))) {
            throw new WorkingException("员工代码不能为空");
        }
        if (Utils.isEmpty(headIn.getString("InDate_")) || Utils.isEmpty(headIn.getString("LeaveDate_"))) {
            throw new WorkingException("入职日期或离职日期不能为空");
        }

        // 编辑数据
        EntityOne<PhrWorkrecordEntity> entity = EntityOne.open(handle, PhrWorkrecordEntity.class,
                where -> where.eq("UID_", headIn.getString("UID_")));
        // Stops here when no record has the given UID_, so update runs only on a found row.
        entity.isEmptyThrow(() -> new WorkingException("该条记录不存在"));
        // Every editable field is rewritten from the request, while CorpNo_ keeps its stored
        // value.
        entity.update(item -> {
            item.setCode_(headIn.getString("Code_"));
            item.setInDate_(headIn.getDatetime("InDate_"));
            item.setLeaveDate_(headIn.getDatetime("LeaveDate_"));
            item.setName_(headIn.getString("Name_"));
            item.setAddress_(headIn.getString("Address_"));
            item.setTechName_(headIn.getString("TechName_"));
            item.setPay_(headIn.getDouble("Pay_"));
            item.setRemark_(headIn.getString("Remark_"));
        });

        return entity.dataSet().setState(1);
    }

    // ERP人事工作经历删除服务
    public DataSet delete(IHandle handle, DataRow headIn) throws WorkingException {
        EntityOne<PhrWorkrecordEntity> entity = EntityOne.open(handle, PhrWorkrecordEntity.class,
                where -> where.eq("UID_", headIn.getString("UID_")));
        // A missing UID_ ends here, before delete is called.
        entity.isEmptyThrow(() -> new WorkingException("员工履历记录不存在！"));

        // 删除数据
        entity.delete();

        return entity.dataSet().setState(1);
    }
}

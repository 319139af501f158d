/*
 * Finds the current company's staff whose birthday falls between two request dates, comparing
 * month and day only. It returns their contact details, department, position and status, with
 * department and position codes replaced by names. Filters are set first and the select text
 * after, then the query is opened read-only before the name lookups run over its rows.
 */
package site.obvoro.hr.person.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.BuildQuery;
import cn.cerc.mis.ado.BatchCache;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.core.IService;

import org.springframework.stereotype.Component;

import site.obvoro.common.admin.entity.DeptEntity;
import site.obvoro.common.hr.entity.PhrPositionEntity;

@Component
public class SvrStaffBirthday implements IService {

    /**
     * The two validations reject a request that lacks BeginDate_ or EndDate_, so both dates always
     * reach the query text.
     */
    @DataValidates({@DataValidate(value = "BeginDate_", message = "生日起始时间不允许为空！"),
            @DataValidate(value = "EndDate_", message = "生日截止时间不允许为空！")})
    public DataSet search(IHandle handle, DataRow headIn) {
        BuildQuery query = new BuildQuery(handle);
        query.byField("CorpNo_", handle.getCorpNo());
        // Only the month-day text is compared, so the birth year is ignored: a range of 03-01 to
        // 03-31 matches anyone born on 03-15 of any year. The doubled %% stops String.format from
        // consuming MySQL's %m-%d pattern.
        query.byParam(String.format("date_format(BirthDate_, '%%m-%%d') between date_format('%s', '%%m-%%d') and date_format('%s', '%%m-%%d')",
                headIn.getFastDate("BeginDate_"), headIn.getFastDate("EndDate_")));

        // 部门
        if (headIn.hasValue("DeptCode_")) {
            query.byField("DeptCode_", headIn.getString("DeptCode_"));
        }
        // Unlike DeptCode_, the WorkStatus_ filter is added whether or not the request carries a
        // value.
        query.byField("WorkStatus_", headIn.getString("WorkStatus_"));

        query.add("select Code_,Name_,Mobile_,DeptCode_,");
        query.add("Position_,WorkStatus_,BirthDate_,Remark_");
        query.add("from %s", "p_hr");
        query.openReadonly();
        BatchCache<DeptEntity> dept = EntityQuery.findBatch(handle, DeptEntity.class);
        BatchCache<PhrPositionEntity> positionCache = EntityQuery.findBatch(handle, PhrPositionEntity.class);
        DataSet dataSet = query.dataSet();
        while (dataSet.fetch()) {
            // Codes are overwritten in place with names from the batch caches, so callers get
            // names in DeptCode_ and Position_.
            dataSet.setValue("DeptCode_", dept.getOrDefault(DeptEntity::getName_, dataSet.getString("DeptCode_")));
            dataSet.setValue("Position_", positionCache.getOrDefault(PhrPositionEntity::getName_, dataSet.getString("Position_")));
        }
        return dataSet.setState(1);
    }

    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrStaffBirthday.class);
    }

}

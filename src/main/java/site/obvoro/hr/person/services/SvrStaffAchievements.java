/*
 * Keeps the per-day task counts of employees in t_staff_achievements, one row per company, staff
 * code and date. The private open loads the row for a staff code and date, and append, download
 * and delete all call it, checking eof to find out whether that day already has a row. append and
 * modify both refuse a second row for the same staff and date. updateInfluence fills in missing
 * rows for the day for every active employee.
 */
package site.obvoro.hr.person.services;

import java.util.List;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.core.IService;
import site.obvoro.common.hr.entity.PhrEntity;

/**
 * 员工研发绩效：每位员工每天一条，记录新增任务数与完成任务数（t_staff_achievements）
 */
@Component
public class SvrStaffAchievements implements IService {
    /**
     * The table name is shared by every query here and is formatted into the SQL.
     */
    private static final String Table = "t_staff_achievements";

    /**
     * Opens an editable query, not a read-only one, so callers can append, edit or delete through
     * it. When no row matches, the query is empty and eof is true.
     */
    private static MysqlQuery open(IHandle handle, String staffCode, String date) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", Table);
        query.addWhere().eq("corp_no_", handle.getCorpNo()).eq("staff_code_", staffCode).eq("date_", date).build();
        query.open();
        return query;
    }

    /** Writes the posted day and counts into the query's current row, and saves it. */
    private static void post(MysqlQuery query, DataRow headIn) {
        // The date is written here too, so modify can move a record to another day.
        query.setValue("date_", headIn.getString("date_"));
        query.setValue("open_issue_", headIn.getDouble("open_issue_"));
        query.setValue("close_issue_", headIn.getDouble("close_issue_"));
        query.post();
    }

    /**
     * The same message serves both the append check and the modify check.
     */
    private static String repeated(String staffCode, String date) {
        return String.format("%s 在 %s 的绩效已存在，不允许重复登记", staffCode, date);
    }

    @Description("查询员工绩效")
    @DataValidates({ @DataValidate(value = "dateFrom_", name = "起始日期"),
            @DataValidate(value = "dateTo_", name = "截止日期") })
    public DataSet search(IHandle handle, DataRow headIn) {
        // Names come through a left join, so records of staff without an employee file still
        // appear, with a null name.
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select a.UID_,a.staff_code_,p.Name_ name,a.date_,a.open_issue_,a.close_issue_ from %s a", Table);
        query.add("left join %s p on p.CorpNo_=a.corp_no_ and p.Code_=a.staff_code_", PhrEntity.Table);
        SqlWhere where = query.addWhere().eq("a.corp_no_", handle.getCorpNo());
        if (headIn.hasValue("staff_code_"))
            where.eq("a.staff_code_", headIn.getString("staff_code_"));
        where.between("a.date_", headIn.getString("dateFrom_"), headIn.getString("dateTo_")).build();
        query.add("order by a.date_,a.staff_code_");
        query.openReadonly();
        return query.setState(1);
    }

    @Description("增加员工绩效")
    @DataValidates({ @DataValidate(value = "staff_code_", name = "员工代码"),
            @DataValidate(value = "date_", name = "日期") })
    public DataSet append(IHandle handle, DataRow headIn) throws DataValidateException {
        // A record already present for this staff and date stops the append before anything is
        // written.
        MysqlQuery query = open(handle, headIn.getString("staff_code_"), headIn.getString("date_"));
        DataValidateException.stopRun(repeated(headIn.getString("staff_code_"), headIn.getString("date_")), !query.eof());
        // The company and staff are set here, and the date and counts are set by post.
        query.append();
        query.setValue("corp_no_", handle.getCorpNo());
        query.setValue("staff_code_", headIn.getString("staff_code_"));
        post(query, headIn);
        return query.setState(1);
    }

    @Description("获取一条员工绩效")
    @DataValidates({ @DataValidate(value = "staff_code_", name = "员工代码"),
            @DataValidate(value = "date_", name = "日期") })
    public DataSet download(IHandle handle, DataRow headIn) throws DataValidateException {
        MysqlQuery query = open(handle, headIn.getString("staff_code_"), headIn.getString("date_"));
        DataValidateException.stopRun("该员工当天的绩效不存在", query.eof());
        DataSet dataOut = new DataSet();
        // The record is copied into a new DataSet, so the added name_ value never reaches the
        // table.
        dataOut.append().current().copyValues(query.current());
        dataOut.setValue("name_", EntityQuery.findBatch(handle, PhrEntity.class)
                .getOrDefault(PhrEntity::getName_, headIn.getString("staff_code_")));
        return dataOut.setState(1);
    }

    @Description("修改员工绩效")
    @DataValidates({ @DataValidate(value = "UID_", name = "绩效编号"),
            @DataValidate(value = "date_", name = "日期") })
    public DataSet modify(IHandle handle, DataRow headIn) throws DataValidateException {
        // The record is found by UID within the company. The staff code is then taken from the
        // stored row, not from the input.
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", Table);
        query.addWhere().eq("corp_no_", handle.getCorpNo()).eq("UID_", headIn.getInt("UID_")).build();
        query.open();
        DataValidateException.stopRun("该员工当天的绩效不存在", query.eof());
        // This looks for another record of the same staff on the new date. The record's own UID is
        // allowed, so saving with the date unchanged passes.
        MysqlQuery same = open(handle, query.getString("staff_code_"), headIn.getString("date_"));
        DataValidateException.stopRun(repeated(query.getString("staff_code_"), headIn.getString("date_")),
                !same.eof() && same.getInt("UID_") != headIn.getInt("UID_"));
        // Only the date and the two counts change, and the staff and company stay as they were.
        query.edit();
        post(query, headIn);
        return query.setState(1);
    }

    @Description("删除员工绩效")
    @DataValidates({ @DataValidate(value = "staff_code_", name = "员工代码"),
            @DataValidate(value = "date_", name = "日期") })
    public DataSet delete(IHandle handle, DataRow headIn) throws DataValidateException {
        // The record is found by staff and date, not by UID, and it must exist before the delete.
        MysqlQuery query = open(handle, headIn.getString("staff_code_"), headIn.getString("date_"));
        DataValidateException.stopRun("该员工当天的绩效不存在", query.eof());
        query.delete();
        return new DataSet().setState(1);
    }

    /**
     * Brings the day's rows up to date with the staff list: every employee in service or on
     * probation gets the day's row, with no tasks until they are entered; entered counts stay.
     */
    @Description("更新当天绩效")
    @DataValidate(value = "date_", name = "日期")
    public DataSet updateInfluence(IHandle handle, DataRow headIn) {
        // Each employee is checked and appended separately, with no transaction around the loop,
        // so a failure partway leaves the rows already posted.
        String date = headIn.getString("date_");
        for (PhrEntity staff : EntityQuery.findMany(handle, PhrEntity.class, where -> where.in("WorkStatus_",
                List.of(PhrEntity.WorkStatusEnum.在职, PhrEntity.WorkStatusEnum.试用)))) {
            MysqlQuery query = open(handle, staff.getCode_(), date);
            // An existing row is skipped, so counts already entered are never overwritten.
            if (!query.eof())
                continue;
            query.append();
            query.setValue("corp_no_", handle.getCorpNo());
            query.setValue("staff_code_", staff.getCode_());
            // Only the key fields are set, so the counts take whatever the table gives a new row.
            query.setValue("date_", date);
            query.post();
        }
        return new DataSet().setState(1);
    }
}

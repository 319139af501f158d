/*
 * Manages business-trip applications in hr_travelapplication and the check-ins made during trips
 * in hr_attendance, always filtered by the caller's corp. For each proposer, append keeps
 * applications within a month as an unbroken chain of days, inserting placeholder rows with
 * Reason_ "未出差" and Plan_ "无" to fill any gap. searchRecord hides those placeholders, and delete
 * removes one together with the application posted right after it. Check-ins are recorded with an
 * address and position and counted per trip in search; any check-in inside a trip's range blocks
 * updateRecord and delete. Every public method returns a DataSet with state 1 and storage
 * disabled.
 */
package site.obvoro.hr.person.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.BuildQuery;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.IService;

import java.text.ParseException;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.WorkingException;

/**
 * The class has no fields, and prototype scope gives each Spring lookup a new instance, so calls
 * share no state beyond the database.
 */
@Description("出差考勤")
@Component
@Scope("prototype")
public class SvrAttendance implements IService {

    /**
     * Lists one proposer's applications, newest start first. Type_ 0 filters by the calendar month
     * of Date, or not at all if Date is absent. Any other Type_ requires AppDate_ and returns the
     * trips covering that day. Each row then gets an AttendCount, costing one extra count query
     * per row.
     */
    public DataSet search(IHandle handle, DataRow headIn) throws DataValidateException, ParseException {
        String date = headIn.getString("Date");
        int type = headIn.getInt("Type_");
        DataValidateException.stopRun("人员不允许为空", !headIn.hasValue("Proposer_"));
        String proposer = headIn.getString("Proposer_");
        BuildQuery f = new BuildQuery(handle);
        f.byField("CorpNo_", handle.getCorpNo());
        f.byField("Proposer_", proposer);
        if (headIn.hasValue("SearchText_")) {
            f.byLink(new String[]{"Reason_"}, headIn.getString("SearchText_").trim());
        }
        if (type == 0) {
            if (headIn.hasValue("Date")) {
                // Example: a Date on day 15 of a month keeps trips starting anywhere from the
                // first to the last day of that month.
                f.byBetween("StartDate_", new Datetime(date).toMonthBof(), new Datetime(date).toMonthEof());
            }
        } else {
            DataValidateException.stopRun("查询日期不允许为空!", !headIn.hasValue("AppDate_"));
            Datetime appDate = headIn.getDatetime("AppDate_");
            // Keeps trips with StartDate_ on or before AppDate_ and EndDate_ after the day before
            // it. Example: for a trip from day 10 to day 12, AppDate_ day 12 gives 10<=12 and
            // 11<12, so it matches; day 13 gives 12<12, so it does not.
            f.byParam(String.format("StartDate_<='%s' and '%s'<EndDate_", appDate, appDate.inc(Datetime.DateType.Day, -1)));
        }
        f.add("select UID_,Proposer_,StartDate_,Reason_,EndDate_");
        f.add("from %s ", "hr_travelapplication");
        f.setOrderText("order by StartDate_ desc");
        MysqlQuery query = f.openReadonly();
        query.first();
        while (query.fetch()) {
            // AttendCount is set only on the returned rows. It counts check-ins from StartDate_
            // through the day after EndDate_.
            query.setValue("AttendCount", getAttendCount(handle, query.getFastDate("StartDate_"), query.getFastDate("EndDate_"), query.getString("Proposer_")));
        }
        return query.setState(1).disableStorage();
    }

    /**
     * Validates the input, then looks at the proposer's latest application ending in the month of
     * startDate. Depending on the gap, it either writes the application directly or first writes a
     * placeholder covering the missing days. The dsCheck block at the end then inserts the
     * application if it is still absent.
     */
    public DataSet append(IHandle handle, DataRow headIn) throws DataValidateException, WorkingException {
        //保存-判断日期是否连续，自动补全
        DataValidateException.stopRun("申请人不允许为空", !headIn.hasValue("Proposer_"));
        String proposer = headIn.getString("Proposer_");
        DataValidateException.stopRun("出差事由不允许为空", !headIn.hasValue("Reason_"));
        String reason = headIn.getString("Reason_");
        DataValidateException.stopRun("出差计划不允许为空", !headIn.hasValue("Plan_"));
        String plan = headIn.getString("Plan_");
        DataValidateException.stopRun("起始时间不允许为空", !headIn.hasValue("StartDate_"));
        Datetime startDate = headIn.getFastDate("StartDate_");
        DataValidateException.stopRun("截止时间不允许为空", !headIn.hasValue("EndDate_"));
        Datetime endDate = headIn.getFastDate("EndDate_");

        // A one-day trip, where the end equals the start and the difference is 0, is allowed; only
        // an end before the start is rejected.
        if (endDate.subtract(Datetime.DateType.Day, startDate) < 0) {
            throw new WorkingException("请输入正确的时间段！");
        }
        // Rejects once the current moment reaches the day after startDate, so a trip starting
        // today is still accepted.
        if (new Datetime().compareTo(startDate.inc(Datetime.DateType.Day, 1))>= 0) {
            throw new WorkingException("不可申请今天之前的时间段！");
        }
        MysqlQuery ds = new MysqlQuery(handle);
        // Only the single latest-ending row is needed, because it alone decides whether the new
        // start continues the chain.
        ds.setMaximum(1);
        ds.add("select * from %s ", "hr_travelapplication");
        ds.add("where CorpNo_='%s'", handle.getCorpNo());
        ds.add("and Proposer_='%s' ", proposer);
        // The search is limited to the month of startDate, so applications ending in the previous
        // month are not considered. With none in this month, the chain restarts at the month's
        // first day.
        ds.add("and EndDate_ between '%s' and '%s' ", startDate.toMonthBof(), startDate.toMonthEof());
        ds.add("order by EndDate_ desc");
        ds.open();
        if (ds.eof()) {
            // Example: a start on day 1 is written directly. A start on day 5 gets a placeholder
            // for days 1 to 4, and the real row is then added by dsCheck.
            if (startDate.getDate().equals(startDate.toMonthBof().getDate())) {
                //直接写入
                ds.append();
                ds.setValue("CorpNo_", handle.getCorpNo());
                ds.setValue("Proposer_", proposer);
                ds.setValue("CusCode_", headIn.getString("CusCode_"));
                ds.setValue("Reason_", reason);
                ds.setValue("Plan_", plan);
                ds.setValue("StartDate_", startDate);
                ds.setValue("EndDate_", endDate);
                ds.setValue("UpdateUser_", handle.getUserCode());
                ds.setValue("UpdateDate_", new Datetime());
                ds.setValue("AppUser_", handle.getUserCode());
                ds.setValue("AppDate_", new Datetime());
                ds.post();
            } else {
                //先写一条从月初到起始日前一天的空出差记录
                ds.append();
                ds.setValue("CorpNo_", handle.getCorpNo());
                ds.setValue("Proposer_", proposer);
                ds.setValue("Reason_", "未出差");
                ds.setValue("Plan_", "无");
                ds.setValue("StartDate_", startDate.toMonthBof());
                ds.setValue("EndDate_", startDate.inc(Datetime.DateType.Day, -1));
                ds.setValue("UpdateUser_", handle.getUserCode());
                ds.setValue("UpdateDate_", new Datetime());
                ds.setValue("AppUser_", handle.getUserCode());
                ds.setValue("AppDate_", new Datetime());
                ds.post();
            }
        } else {
            //找到的日期与写入日期不连续
            if (startDate.subtract(Datetime.DateType.Day, ds.getDatetime("EndDate_")) > 1) {
                //写一条空的出差记录，现在的记录在后面写入
                Datetime nullStartDate = ds.getDatetime("EndDate_").inc(Datetime.DateType.Day, 1);
                ds.append();
                ds.setValue("CorpNo_", handle.getCorpNo());
                ds.setValue("Proposer_", proposer);
                ds.setValue("Reason_", "未出差");
                ds.setValue("Plan_", "无");
                ds.setValue("StartDate_", nullStartDate);
                ds.setValue("EndDate_", startDate.inc(Datetime.DateType.Day, -1));
                ds.setValue("UpdateUser_", handle.getUserCode());
                ds.setValue("UpdateDate_", new Datetime());
                ds.setValue("AppUser_", handle.getUserCode());
                ds.setValue("AppDate_", new Datetime());
                ds.post();
            } else if (startDate.subtract(Datetime.DateType.Day, ds.getDatetime("EndDate_")) == 1) {
                //直接保存
                ds.append();
                // The start is exactly the day after the latest end, so the chain is already
                // continuous.
                ds.setValue("CorpNo_", handle.getCorpNo());
                ds.setValue("Proposer_", proposer);
                ds.setValue("CusCode_", headIn.getString("CusCode_"));
                ds.setValue("Reason_", reason);
                ds.setValue("Plan_", plan);
                ds.setValue("StartDate_", startDate);
                ds.setValue("EndDate_", endDate);
                ds.setValue("UpdateUser_", handle.getUserCode());
                ds.setValue("UpdateDate_", new Datetime());
                ds.setValue("AppUser_", handle.getUserCode());
                ds.setValue("AppDate_", new Datetime());
                ds.post();
            } else {
                // A difference of 0 or less means the new start falls on or before the latest
                // existing end, so the ranges would overlap.
                throw new WorkingException("起始时间已有出差申请，请输入正确的起始时间！");
            }
        }
        // In the two direct-write branches the row just posted ends at endDate and is found here,
        // so it is not written twice. In the placeholder branches the placeholder ends the day
        // before startDate, so nothing is found and the application is inserted here.
        MysqlQuery dsCheck = new MysqlQuery(handle);
        dsCheck.add("select * from %s ", "hr_travelapplication");
        dsCheck.add("where CorpNo_='%s'", handle.getCorpNo());
        dsCheck.add("and Proposer_='%s' ", proposer);
        dsCheck.add("and EndDate_ between '%s' and '%s' ", startDate, endDate);
        dsCheck.open();
        if (dsCheck.eof()) {
            //保存出差申请
            dsCheck.append();
            dsCheck.setValue("CorpNo_", handle.getCorpNo());
            dsCheck.setValue("Proposer_", proposer);
            dsCheck.setValue("CusCode_", headIn.getString("CusCode_"));
            dsCheck.setValue("Reason_", reason);
            dsCheck.setValue("Plan_", plan);
            dsCheck.setValue("StartDate_", startDate);
            dsCheck.setValue("EndDate_", endDate);
            dsCheck.setValue("UpdateUser_", handle.getUserCode());
            dsCheck.setValue("UpdateDate_", new Datetime());
            dsCheck.setValue("AppUser_", handle.getUserCode());
            dsCheck.setValue("AppDate_", new Datetime());
            dsCheck.post();
        }
        // Success carries no data; the caller only checks the state.
        return new DataSet().setState(1).disableStorage();
    }

    /**
     * Returns, newest first, the proposer's check-ins from the trip's StartDate_ through the day
     * after its EndDate_. This lets check-ins during the last day, which carry a time of day, fall
     * in range. The head holds the application's own fields. An unknown UID_ raises an error.
     */
    @DataValidate("UID_")
    public DataSet download(IHandle handle, DataRow headIn) throws WorkingException {
        String uid = headIn.getString("UID_");
        MysqlQuery dsTra = new MysqlQuery(handle);
        dsTra.add("select * from %s ", "hr_travelapplication");
        dsTra.add("where CorpNo_='%s'", handle.getCorpNo());
        dsTra.add("and UID_='%s'", uid);
        dsTra.open();
        if (dsTra.eof()) {
            throw new WorkingException(String.format("%s 出差申请记录为空", uid));
        }
        MysqlQuery dsAtt = new MysqlQuery(handle);
        dsAtt.add("select * from %s ", "hr_attendance");
        dsAtt.add("where CorpNo_='%s'", handle.getCorpNo());
        dsAtt.add("and AppUser_ ='%s'", dsTra.getString("Proposer_"));
        dsAtt.add("and AppDate_ between '%s' and '%s' ", dsTra.getDatetime("StartDate_"), dsTra.getDatetime("EndDate_").inc(Datetime.DateType.Day, 1));
        dsAtt.add("order by AppDate_ desc");
        dsAtt.openReadonly();
        // Copying the application row into the head lets one result carry both the trip details
        // and its check-in rows.
        dsAtt.head().copyValues(dsTra.current());
        return dsAtt.setState(1).disableStorage();
    }

    /**
     * Returns a proposer's check-ins from AppDate_ up to one day later. The range is inclusive at
     * both ends, as with SQL between.
     */
    public DataSet findByDate(IHandle handle, DataRow headIn) throws DataValidateException {
        DataValidateException.stopRun("查询日期不允许为空!", !headIn.hasValue("AppDate_"));
        Datetime appDate = headIn.getDatetime("AppDate_");
        DataValidateException.stopRun("人员不允许为空", !headIn.hasValue("Proposer_"));
        String proposer = headIn.getString("Proposer_");
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s ", "hr_attendance");
        query.add("where CorpNo_='%s'", handle.getCorpNo());
        query.add("and AppUser_ ='%s'", proposer);
        query.add("and AppDate_ between '%s' and '%s' ", appDate, appDate.inc(Datetime.DateType.Day, 1));
        query.add("order by AppDate_ desc");
        query.openReadonly();
        return query.setState(1).disableStorage();
    }

    /**
     * Lists the applications starting in the month of Date, or all of them if Date is absent, for
     * the given Proposer_. This value is not validated here.
     */
    public DataSet searchRecord(IHandle handle, DataRow headIn) {
        String date = headIn.getString("Date");
        BuildQuery f = new BuildQuery(handle);
        f.byField("CorpNo_", handle.getCorpNo());
        f.byField("Proposer_", headIn.getString("Proposer_"));

        if (headIn.hasValue("Date")) {
            f.byBetween("StartDate_", new Datetime(date).toMonthBof(), new Datetime(date).toMonthEof());
        }
        f.add("select UID_,Reason_,Plan_,StartDate_,Reason_,EndDate_");
        f.add("from %s", "hr_travelapplication");
        MysqlQuery query = f.openReadonly();
        while (query.fetch()) {
            // "无" is the Plan_ that append writes into placeholder rows, so only real applications
            // remain in the result.
            if ("无".equals(query.getString("Plan_"))) {
                query.delete();
            }
        }
        return query.setState(1).disableStorage();
    }

    /**
     * Records a check-in for the calling user at the current time and returns its generated UID_.
     * That value is what searchAttendanceLocation later takes, and what enclosure rows link to
     * through Source_.
     */
    public DataSet appendAttendance(IHandle handle, DataRow headIn) throws DataValidateException {
        DataValidateException.stopRun("出差地址不允许为空", !headIn.hasValue("Address_"));
        String address = headIn.getString("Address_");
        DataValidateException.stopRun("地址坐标不允许为空", !headIn.hasValue("Position_"));
        String position = headIn.getString("Position_");
        MysqlQuery dsAtt = new MysqlQuery(handle);
        dsAtt.add("select * from %s", "hr_attendance");
        dsAtt.add("where CorpNo_='%s'", handle.getCorpNo());
        // Limiting the select to zero rows means open loads nothing, and the dataset is used only
        // to append the new row.
        dsAtt.setMaximum(0);
        dsAtt.open();
        dsAtt.append();
        dsAtt.setValue("CorpNo_", handle.getCorpNo());
        dsAtt.setValue("Address_", address);
        dsAtt.setValue("Position_", position);
        dsAtt.setValue("Remark_", headIn.getString("Remark_"));
        dsAtt.setValue("AppUser_", handle.getUserCode());
        dsAtt.setValue("AppDate_", new Datetime());
        dsAtt.post();
        // UID_ is read after post, so it holds the key the database assigned to the new row.
        int uid = dsAtt.getInt("UID_");
        DataSet dataSet = new DataSet();
        dataSet.head().setValue("UID_", uid);
        return dataSet.setState(1).disableStorage();
    }

    /**
     * Lists a user's check-ins in the month of Date. The upper bound is extended to the day after
     * the month's end so that check-ins made during the last day are included.
     */
    public DataSet searchAttendance(IHandle handle, DataRow headIn) throws DataValidateException, ParseException {
        String date = headIn.getString("Date");
        DataValidateException.stopRun("人员不允许为空", !headIn.hasValue("AppUser_"));
        BuildQuery f = new BuildQuery(handle);
        f.byField("CorpNo_", handle.getCorpNo());
        f.byField("AppUser_", headIn.getString("AppUser_"));

        Datetime monthBof = new Datetime(date).toMonthBof();
        Datetime monthEof = new Datetime(date).toMonthEof().inc(Datetime.DateType.Day, 1);
        if (headIn.hasValue("Date")) {
            f.byBetween("AppDate_", monthBof, monthEof);
        }
        f.add("select UID_,AppDate_,Address_");
        f.add("from %s ", "hr_attendance");
        MysqlQuery query = f.openReadonly();
        return query.setState(1).disableStorage();
    }

    /**
     * Returns a check-in together with the FileUrl_ of its enclosure rows that have SrcType_ 2.
     * Because of the inner join, a check-in with no such enclosure is reported as "打卡记录为空" just as
     * a missing one is.
     */
    public DataSet searchAttendanceLocation(IHandle handle, DataRow headIn) throws WorkingException {
        String uid = headIn.getString("UID_");
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select a.*,e.FileUrl_ from %s a ", "hr_attendance");
        query.add("inner join %s e on e.Source_=a.UID_ ", "enclosure");
        query.add("and e.SrcType_=%s", 2);
        query.add("where a.CorpNo_='%s'", handle.getCorpNo());
        query.add("and a.UID_='%s'", uid);
        query.openReadonly();
        if (query.eof()) {
            throw new WorkingException("打卡记录为空！");
        }
        // The first matching row is copied into the head so the caller can read one check-in's
        // details without walking the rows.
        query.head().copyValues(query.current());
        return query.setState(1).disableStorage();
    }

    /**
     * Edits only CusCode_, Reason_ and Plan_; the dates are never changed here, so the chain built
     * by append stays intact. The edit is refused if any check-in falls within the trip range or
     * if the trip has already started.
     */
    public DataSet updateRecord(IHandle handle, DataRow headIn) throws DataValidateException {
        DataValidateException.stopRun("出差事由不允许为空", !headIn.hasValue("Reason_"));
        String reason = headIn.getString("Reason_");
        DataValidateException.stopRun("出差计划不允许为空", !headIn.hasValue("Plan_"));
        String plan = headIn.getString("Plan_");
        int uid = headIn.getInt("UID_");
        MysqlQuery dsTra = new MysqlQuery(handle);
        dsTra.add("select * from %s ", "hr_travelapplication");
        dsTra.add("where CorpNo_='%s'", handle.getCorpNo());
        dsTra.add("and UID_='%s'", uid);
        dsTra.open();
        MysqlQuery dsAtt = new MysqlQuery(handle);
        dsAtt.add("select * from %s ", "hr_attendance");
        dsAtt.add("where CorpNo_='%s'", handle.getCorpNo());
        dsAtt.add("and AppUser_ ='%s'", dsTra.getString("Proposer_"));
        dsAtt.add("and AppDate_ between '%s' and '%s' ", dsTra.getDatetime("StartDate_"), dsTra.getDatetime("EndDate_").inc(Datetime.DateType.Day, 1));
        dsAtt.open();
        DataValidateException.stopRun("出差申请时间内已有打卡记录，不可修改！", !dsAtt.eof());
        // The trip counts as started once the current moment is at or after StartDate_.
        boolean started = (new Datetime().compareTo(dsTra.getDatetime("StartDate_"))) >= 0;
        DataValidateException.stopRun("现在已经到出差日期，不可修改！", started);
        dsTra.edit();
        dsTra.setValue("CusCode_", headIn.getString("CusCode_"));
        dsTra.setValue("Reason_", reason);
        dsTra.setValue("Plan_", plan);
        dsTra.post();
        return new DataSet().setState(1).disableStorage();
    }

    /**
     * Deletes one of the caller's own applications, since Proposer_ must equal the user code. Up
     * to two rows with UID_ at or below the target are loaded, newest first: the target and the
     * row posted just before it.
     */
    public DataSet delete(IHandle handle, DataRow headIn) throws DataValidateException {
        int uid = headIn.getInt("UID_");
        MysqlQuery dsTra = new MysqlQuery(handle);
        dsTra.setMaximum(2);
        dsTra.add("select * from %s ", "hr_travelapplication");
        dsTra.add("where CorpNo_='%s'", handle.getCorpNo());
        dsTra.add("and Proposer_='%s'", handle.getUserCode());
        dsTra.add("and UID_<='%s'", uid);
        dsTra.add("order by UID_ desc");
        dsTra.open();
        // The first row must be the target itself; otherwise the UID_ is missing or belongs to
        // someone else.
        DataValidateException.stopRun("出差申请不存在！", dsTra.eof() || dsTra.getInt("UID_") != uid);

        MysqlQuery dsAtt = new MysqlQuery(handle);
        dsAtt.add("select * from %s ", "hr_attendance");
        dsAtt.add("where CorpNo_='%s'", handle.getCorpNo());
        dsAtt.add("and AppUser_ ='%s'", dsTra.getString("Proposer_"));
        dsAtt.add("and AppDate_ between '%s' and '%s' ", dsTra.getDatetime("StartDate_"), dsTra.getDatetime("EndDate_").inc(Datetime.DateType.Day, 1));
        dsAtt.open();
        DataValidateException.stopRun("出差申请时间内已有打卡记录，不可删除！", !dsAtt.eof());
        boolean started = (new Datetime().compareTo(dsTra.getDatetime("StartDate_"))) >= 0;
        DataValidateException.stopRun("现在已经到出差日期，不可删除！", started);
        //前一条为自动补全的空记录时一并删除
        dsTra.last();
        if ("未出差".equals(dsTra.getString("Reason_"))) {
            dsTra.first();
            while (dsTra.fetch()) {
                dsTra.delete();
            }
        } else {
            dsTra.first();
            dsTra.delete();
        }
        return new DataSet().setState(1).disableStorage();
    }

    //统计出差期间的打卡次数
    private int getAttendCount(IHandle handle, Datetime startDate, Datetime endDate, String appUser) {
        // Counts check-ins from startDate through the day after endDate. Adding 0 days leaves the
        // start unchanged, and the extra day lets check-ins made during the end day count.
        MysqlQuery ds = new MysqlQuery(handle);
        ds.add("select count(AppDate_) as AttendCount from %s where CorpNo_='%s' and AppUser_='%s' and AppDate_ Between '%s' and '%s'", "hr_attendance", handle.getCorpNo(), appUser,
                startDate.inc(Datetime.DateType.Day, 0), endDate.inc(Datetime.DateType.Day, 1));
        ds.open();
        return ds.getInt("AttendCount");
    }
}

/*
 * Serves a business-trip attendance module as a set of page actions on one form bean: trip lists
 * (desktop grid and phone calendar), a trip application form, a trip detail and edit page,
 * deletion, trip and punch history, punch location views, and a JSON punch-in endpoint with photo
 * upload. Each action builds a UICustomPage, reads its inputs through a per-user MemoryBuffer
 * keyed by an action name, and calls an HrServices.SvrAttendance service, stopping with the
 * service message on failure. Actions pass state to each other across redirects by writing a
 * one-shot "msg" into the target action's buffer; the target shows it once and then clears it.
 * Links carry the selected person as a proposer parameter, so each page reopens for the same
 * person.
 */
package site.obvoro.hr.attend.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.JsonPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.ButtonField;
import cn.cerc.ui.fields.CodeNameField;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.DateTimeField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.fields.TextAreaField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.page.ResultMessage;
import cn.cerc.ui.phone.Block106;
import cn.cerc.ui.phone.Block602;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.ext.UIGroupBox;

import java.io.IOException;
import java.util.List;

import org.apache.commons.fileupload.FileUploadException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.cache.UserList;
import site.obvoro.common.core.BufferType;
import site.obvoro.common.core.DialogConfig;
import site.obvoro.common.core.FileUpload;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.crm.entity.CusInfoEntity;
import site.obvoro.common.hr.HrServices;
import site.obvoro.common.pdm.PdmServices;
import site.obvoro.common.pdm.bo.ImageGather;
import site.obvoro.common.ui.BlockKalendar;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.UINoData;
import site.obvoro.common.ui.amap.UIMap;
import site.obvoro.common.ui.parts.UIFooter;
import site.obvoro.common.ui.parts.UIFormHorizontal;
import site.obvoro.common.ui.parts.UIFormVertical;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.common.ui.parts.UISheetHelp;
import site.obvoro.common.ui.parts.UISheetUrl;
import site.obvoro.common.ui.parts.UIToolbar;
import site.obvoro.common.ui.style.SsrFormStyleExtends;

// 考勤管理
@Webform(module = "McAttend", name = "出差考勤登记", group = MenuGroupEnum.日常操作)
@Description("维护出差考勤信息，可进行查询、新增、修改、删除操作")
@Permission("hr.other.manage")
@Component
@Scope(BeanDefinition.SCOPE_PROTOTYPE)
public class FrmAttendance extends CustomForm {

    /**
     * Desktop list of one person's trips for a year-month: a search form supplies Proposer_ and
     * Date, SvrAttendance.search returns one row per trip, and a grid shows dates, reason, punch
     * count and a detail link.
     */
    @Override
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine("绿色为起始日期，红色为截止日期");
        // The buffer key "FrmAttendance" is shared: append and delete write their success messages
        // into this same buffer, and this page reads them at the end.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmAttendance")) {
            String proposer = jspPage.getValue(buff, "proposer");
            // search
            VuiForm search = new VuiForm(jspPage.getContent());
            DataRow row = new DataRow();
            search.action("FrmAttendance").buffer(buff).dataRow(row).strict(false);
            search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            var formStyle = search.defaultStyle();
            var formStyle2 = new SsrFormStyleExtends();
            search.addBlock(formStyle.getSearchTextButton().field("SearchText_").title("请输入出差事由"));
            search.addBlock(formStyle.getCodeName("人员", "Proposer_", DialogConfig.showUserDialog()))
                    .display(ViewDisplay.强制显示.ordinal());
            // An empty proposer means none was chosen, so the current user becomes the default
            // person; either way the display name is looked up from UserList for the code field.
            if ("".equals(proposer)) {
                row.setValue("Proposer_", getUserCode());
                row.setValue("Proposer__name", UserList.getName(getUserCode()));
            } else {
                row.setValue("Proposer_", proposer);
                row.setValue("Proposer__name", UserList.getName(proposer));
            }
            search.addBlock(formStyle2.getYearMonth("时间", "Date"));
            // The default period is the current month as six digits, year then month, matching the
            // yyyyMM pattern that record and attendance use.
            row.setValue("Date", new Datetime().format("yyyyMM"));
            // Defaults are placed in row before loadConfig and readAll run, so the search form
            // starts from them.
            search.loadConfig(this);
            search.readAll(getRequest(), "submit");
            UIFooter footer = jspPage.getFooter();
            // The footer links are built after readAll, so they carry whatever Proposer_ the
            // search row holds at that point, not just the default.
            footer.addButton("出差申请", "FrmAttendance.append?proposer=" + search.dataRow().getString("Proposer_"));
            footer.addButton("出差记录", "FrmAttendance.record?proposer=" + search.dataRow().getString("Proposer_"));
            // 业务查询
            DataRow headIn = new DataRow();
            // The whole search row, including SearchText_, Proposer_ and Date, is passed as the
            // service head.
            headIn.copyValues(search.dataRow());
            ServiceSign svr = HrServices.SvrAttendance.search.callLocal(this, headIn);
            // On failure the page is returned with only the message and no grid, and any pending
            // "msg" in the buffer stays unread until a later successful load.
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            DataSet dataOut = svr.dataOut();
            DataGrid grid = new DataGrid(jspPage.getContent());
            grid.setDataSet(dataOut);
            new ItField(grid);
            // Both dates go into one cell, start in green over end in red, which is what the
            // toolbar help line explains.
            AbstractField col1 = new DateField(grid, "起止日期", "StartDate_").setAlign("center");
            col1.createText((dataSet, html) -> {
                html.print("<font color='green'>%s</font>", dataSet.getFastDate("StartDate_").getDate());
                html.print("<br/>");
                html.print("<font color='red'>%s</font>", dataSet.getFastDate("EndDate_").getDate());
            });
            var col2 = new StringField(grid, "出差事由", "Reason_", 15);
            // A row whose reason is exactly "未出差" is shown in parentheses; every reason is passed
            // through escapeHtml first, so text such as a<b prints as a&lt;b.
            col2.createText((dataSet, html) -> {
                if ("未出差".equals(dataSet.getString("Reason_")))
                    html.print("(%s)", escapeHtml(dataSet.getString("Reason_")));
                else
                    html.print("%s", escapeHtml(dataSet.getString("Reason_")));
            });
            AbstractField col3 = new StringField(grid, "打卡次数", "AttendCount", 3).setAlign("center");
            // The punch count is blanked for "未出差" rows; other rows print AttendCount as the
            // service returns it.
            col3.createText((dataSet, html) -> {
                if ("未出差".equals(dataSet.getString("Reason_")))
                    html.print("%s", "");
                else
                    html.print("%s", dataSet.getString("AttendCount"));
            });
            AbstractField opera = new OperaField(grid).setShortName("");
            // The link callback runs per row and also sets the shared operation field's caption,
            // so only real trips get a "内容" link to attendanceDetail with that row's UID_, and
            // "未出差" rows get an empty caption.
            opera.createUrl((dataSet, url) -> {
                if (!"未出差".equals(dataSet.getString("Reason_"))) {
                    url.setSite("FrmAttendance.attendanceDetail");
                    url.putParam("uid", dataSet.getString("UID_"));
                    opera.setValue("内容");
                } else {
                    opera.setValue("");
                }
            });
            // Reading and then clearing "msg" makes a message written by append or delete appear
            // exactly once after the redirect.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    // 考勤
    public IPage execute_phone() throws UserNotFindException, ServiceExecuteException {
        // Phone version of the list: the same search plus a query type and a date, but each trip
        // becomes a BlockKalendar whose lines are individual punches, each linking to the location
        // page.
        UICustomPage jspPage = new UICustomPage(this);
        // The footer's javascript:clockIn() button depends on script present in the page, and this
        // file is the only script this method adds.
        jspPage.addScriptFile("js/hr/FrmAttendance.js");
        UIFooter footer = jspPage.getFooter();
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine("绿色为起始日期，红色为截止日期");
        UISheetUrl section2 = new UISheetUrl(toolbar);
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmAttendance")) {
            String proposer = jspPage.getValue(buff, "proposer");
            // search
            VuiForm search = new VuiForm(jspPage.getContent());
            DataRow row = new DataRow();
            search.action("FrmAttendance").buffer(buff).dataRow(row).strict(false);
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            var formStyle = search.defaultStyle();
            var formStyle2 = new SsrFormStyleExtends();
            search.addBlock(formStyle.getSearchTextButton().field("SearchText_").title("请输入出差事由"));
            // Type_ picks where punch lines come from: "1" looks punches up by person and
            // AppDate_, and any other value, including an empty one, loads the punches of each
            // trip by its UID_.
            search.addBlock(formStyle.getString("查询类别", "Type_").toMap("0", "按月份查询").toMap("1", "按日期查询"));
            search.addBlock(formStyle.getCodeName("人员", "Proposer_", DialogConfig.showUserDialog()))
                    .display(ViewDisplay.强制显示.ordinal());
            if ("".equals(proposer)) {
                row.setValue("Proposer_", getUserCode());
                row.setValue("Proposer__name", UserList.getName(getUserCode()));
            } else {
                row.setValue("Proposer_", proposer);
                row.setValue("Proposer__name", UserList.getName(proposer));
            }
            search.addBlock(formStyle2.getYearMonth("时间", "Date"));
            row.setValue("Date", new Datetime().format("yyyyMM"));
            search.addBlock(formStyle.getDate("日期", "AppDate_")
                    .placeholder("yyyy-MM-dd"));
            // AppDate_ defaults to today and only matters when Type_ is "1".
            row.setValue("AppDate_", new FastDate());
            search.loadConfig(this);
            search.readAll(getRequest(), "submit");
            // The person code is read once after readAll and reused for the statistics link and
            // all three footer buttons, so they point at the same person.
            var proposerVal = search.dataRow().getString("Proposer_");
            section2.addUrl().setName("打卡统计").setSite("FrmAttendance.attendance?proposer=" + proposerVal);
            footer.addButton("考勤打卡", "javascript:clockIn()");
            footer.addButton("出差申请", "FrmAttendance.append?proposer=" + proposerVal);
            footer.addButton("出差记录", "FrmAttendance.record?proposer=" + proposerVal);
            // 业务查询
            DataRow headIn = new DataRow();
            headIn.copyValues(search.dataRow());
            ServiceSign svr = HrServices.SvrAttendance.search.callLocal(this, headIn);
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            DataSet dataOut = svr.dataOut();
            // With no trip rows a no-data block is shown and the loop below does nothing.
            if (dataOut.eof())
                new UINoData(jspPage.getContent());
            // Each trip row produces its own calendar block; its start line comes from StartDate_,
            // and the end line is added after any punch lines.
            while (dataOut.fetch()) {
                // 日历UI
                BlockKalendar kalendar = new BlockKalendar(jspPage.getContent());
                // A "未出差" row gets only its start line and its "(结束)" end line; no detail service
                // is called for it.
                if ("未出差".equals(dataOut.getString("Reason_"))) {
                    // 如果是未出差，直接显示未出差
                    kalendar.setStartDate(dataOut.getFastDate("StartDate_").toString(), dataOut.getString("Reason_"));
                } else {
                    kalendar.setStartDate(dataOut.getFastDate("StartDate_").toString(), dataOut.getString("Reason_"));
                    ServiceSign detailSvr = null;
                    var type = search.dataRow().getString("Type_");
                    // In date mode findByDate gets the same person and date for every trip row, so
                    // each real trip's calendar lists that day's punches again.
                    if ("1".equals(type)) {
                        // 按日期查询
                        Datetime appDate = search.dataRow().getDatetime("AppDate_");
                        String poser = search.dataRow().getString("Proposer_");
                        detailSvr = HrServices.SvrAttendance.findByDate.callLocal(this, DataRow.of("Proposer_", poser, "AppDate_", appDate));
                        // Any failing detail call ends the whole page at that point, leaving the
                        // calendars already built in place and the rest unrendered.
                        if (detailSvr.isFail()) {
                            jspPage.setMessage(detailSvr.dataOut().message());
                            return jspPage;
                        }
                    } else {
                        // 按月份查询
                        detailSvr = HrServices.SvrAttendance.download
                                .callLocal(this, DataRow.of("UID_", dataOut.getString("UID_")));
                        if (detailSvr.isFail()) {
                            jspPage.setMessage(detailSvr.dataOut().message());
                            return jspPage;
                        }
                    }

                    // Each punch row becomes one calendar line showing its time and address; a
                    // click opens FrmAttendance.location for that punch's UID_.
                    DataSet detailSet = detailSvr.dataOut();
                    while (detailSet.fetch()) {
                        // 点击地址跳转至FrmAttendance.location
                        String uid = detailSet.getString("UID_");
                        String appDate = detailSet.getDatetime("AppDate_").toString();
                        String address = detailSet.getString("Address_");
                        // The click target is a callForm script call, not a plain link, with the
                        // UID placed inside the quoted URL.
                        String url = String.format("callForm(\"FrmAttendance.location?uid=%s\")", uid);
                        BlockKalendar.Line line = kalendar.addLine(appDate, address);
                        line.setSeeClick(url);
                    }
                }
                // The end line is added for every trip row, after its punch lines, so the calendar
                // reads start, punches, end.
                kalendar.setEndDate(dataOut.getFastDate("EndDate_").toString(), "(结束)");
            }
        }
        return jspPage;
    }

    // 新增
    public IPage append() throws Exception {
        // Trip application form: it shows fields prefilled with the proposer and today's dates,
        // and a second request carrying opera=append submits them to SvrAttendance.append.
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("出差申请");
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine("申请信息请依实际情况填写");
        section1.addLine("信息不允许为空");
        UIFormVertical form = jspPage.createForm();
        form.setAction("FrmAttendance.append");
        UIFooter footer = jspPage.getFooter();
        footer.addButton("保存", String.format("javascript:submitForm('%s','append')", form.getId()));
        // Two buffers are open: appendBuff holds this page's proposer value, while buff is the
        // list page's buffer, where the success message is left for the redirect.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmAttendance");
             MemoryBuffer appendBuff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmAttendance.append")) {
            var proposer = jspPage.getValue(appendBuff, "proposer");
            // 申请人
            CodeNameField fdProposer = new CodeNameField(form, "申请人", "Proposer_");
            // The applicant is read-only and comes from the proposer value, so a trip is filed for
            // the person the list page was showing.
            fdProposer.setReadonly(true);
            fdProposer.setDialog(DialogConfig.showUserDialog());
            form.current().setValue(fdProposer.getField(), proposer);
            form.current().setValue(fdProposer.getNameField(), UserList.getName(proposer));
            // 出差客户
            var fdCusCode = new CodeNameField(form, "选择客户", "CusCode_");
            fdCusCode.setPlaceholder("请点击选择客户,可以为空");
            fdCusCode.setDialog(DialogConfig.showCusDialog());
            // 出差事由
            TextAreaField fdReason = new TextAreaField(form, "出差事由", "Reason_");
            fdReason.setRequired(true);
            fdReason.setPlaceholder("请输入出差事由");
            // 出差计划
            TextAreaField fdPlan = new TextAreaField(form, "出差计划", "Plan_");
            fdPlan.setRequired(true);
            fdPlan.setPlaceholder("请输入详细出差计划");
            fdPlan.setRows(4);
            // 起始日期
            StringField fdDateFrom = new StringField(form, "开始时间", "StartDate_");
            fdDateFrom.setPlaceholder("yyyy-MM-dd");
            // The pattern checks only the shape: four digits, a dash, two digits, a dash, two
            // digits.
            fdDateFrom.setPattern("\\d{4}-\\d{2}-\\d{2}");
            fdDateFrom.setDialog(DialogConfig.showDateDialog());
            // Both dates default to today's date string; readAll runs afterwards, so it works on a
            // row that already holds these defaults.
            form.current().setValue(fdDateFrom.getField(), new FastDate().getDate());
            // 截止日期
            StringField fdDateTo = new StringField(form, "截止时间", "EndDate_");
            fdDateTo.setPlaceholder("yyyy-MM-dd");
            fdDateTo.setPattern("\\d{4}-\\d{2}-\\d{2}");
            fdDateTo.setDialog(DialogConfig.showDateDialog());
            form.current().setValue(fdDateTo.getField(), new FastDate().getDate());
            // 页面数据读取完成
            form.readAll();
            // Only the save button's submitForm call sends opera=append; a plain visit has no
            // opera and just renders the form.
            String submit = getRequest().getParameter("opera");
            if (submit != null && "append".equals(submit)) {
                DataRow headIn = new DataRow();
                headIn.copyValues(form.current());
                ServiceSign svr = HrServices.SvrAttendance.append.callLocal(this, headIn);
                if (svr.isFail()) {
                    jspPage.setMessage(svr.dataOut().message());
                    return jspPage;
                }
                // The message goes into the "FrmAttendance" buffer rather than this page, because
                // the redirect lands on execute, which shows and clears it.
                buff.setValue("msg", "保存成功！");
                return new RedirectPage(this, "FrmAttendance?proposer=" + form.current().getString("Proposer_"));
            }
        }
        return jspPage;
    }

    // 修改
    public IPage attendanceDetail() throws UserNotFindException, ServiceExecuteException {
        // Trip detail page: download by UID_ returns the trip as head and its punches as rows; the
        // page shows the trip as a form, allows edit and delete only before the start time, and
        // lists punches below.
        UICustomPage jspPage = new UICustomPage(this);
        // The injected script centers the block106 used for the "no punches" note.
        jspPage.addScriptCode(html -> html.println("$('.block106').css({'text-align':'center','margin-top':'5em'});"));
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("出差详情");
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine("点击内容连接查询所有打卡记录");
        UIFooter footer = jspPage.getFooter();
        UISheetUrl section2 = new UISheetUrl(toolbar);
        // This buffer key is also written by delete and by this page's own failed update, so their
        // messages show here after the redirect.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmAttendance.attendanceDetail")) {
            UIFormVertical form = jspPage.createForm();
            form.setAction("FrmAttendance.attendanceDetail");
            var uid = jspPage.getValue(buff, "uid");
            // 业务查询
            DataRow headIn = new DataRow();
            headIn.setValue("UID_", uid);
            // A single download call feeds both the form head and the punch grid at the end of the
            // method.
            ServiceSign svr = HrServices.SvrAttendance.download.callLocal(this, headIn);
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            DataRow dataHead = svr.dataOut().head();
            // The record is set before the fields are created, so the fields for Reason_ and Plan_
            // show the stored values.
            form.setRecord(dataHead);
            String proposer = dataHead.getString("Proposer_");
            // 打卡统计链接
            section2.addUrl().setName("打卡统计").setSite("FrmAttendance.attendance?proposer=" + proposer);
            // 申请人
            CodeNameField fdProposer = new CodeNameField(form, "人员", "Proposer_");
            fdProposer.setReadonly(true);
            form.current().setValue(fdProposer.getNameField(), UserList.getName(proposer));
            // 出差客户
            var fdCusCode = new CodeNameField(form, "出差客户", "CusCode_");
            fdCusCode.setReadonly(true);
            fdCusCode.setPlaceholder("请点击选择客户,可以为空");
            {
                var cl = EntityQuery.findBatch(this,CusInfoEntity.class);
                // The customer's short name is resolved through a batch entity lookup keyed by the
                // stored CusCode_, and the result fills the name part of the customer field.
                form.current().setValue(fdCusCode.getNameField(), cl.getOrDefault(CusInfoEntity::getShortName_,dataHead.getString("CusCode_")));
            }

            // 出差事由
            TextAreaField fdReason = new TextAreaField(form, "出差事由", "Reason_");
            // 出差计划
            TextAreaField fdPlan = new TextAreaField(form, "出差计划", "Plan_");
            fdPlan.setRows(4);
            // 起始日期
            StringField fdDateFrom = new StringField(form, "开始时间", "StartDate_");
            fdDateFrom.setReadonly(true);
            form.current().setValue(fdDateFrom.getField(), dataHead.getFastDate("StartDate_").getDate());
            // 截止日期
            StringField fdDateTo = new StringField(form, "截止时间", "EndDate_");
            fdDateTo.setReadonly(true);
            form.current().setValue(fdDateTo.getField(), dataHead.getFastDate("EndDate_").getDate());
            form.readAll();
            // 开始日期在今天或今天之前时，不可进行修改
            if (new Datetime().compareTo(svr.dataOut().head().getDatetime("StartDate_")) < 0) {
                fdCusCode.setDialog(DialogConfig.showCusDialog());
                // 保存按钮
                footer.addButton("保存修改", String.format("javascript:submitForm('%s','append')", form.getId()));
                // The delete link passes both uid and the trip's proposer; delete compares that
                // proposer with the current user.
                footer.addButton("删除申请", String.format("FrmAttendance.delete?uid=%s&proposer=%s", uid, proposer));
            } else {
                fdReason.setReadonly(true);
                fdPlan.setReadonly(true);
            }

            String submit = getRequest().getParameter("opera");
            // Any opera value triggers an update, not only "append"; the head carries UID_
            // together with the submitted form values.
            if (submit != null) {
                DataRow updateHeadIn = new DataRow();
                updateHeadIn.setValue("UID_", uid);
                updateHeadIn.copyValues(form.current());
                ServiceSign updateSvr = HrServices.SvrAttendance.updateRecord.callLocal(this, updateHeadIn);
                if (updateSvr.isFail()) {
                    // On failure the message is put in this page's buffer and the page redirects
                    // to itself, where the check near the end shows it once.
                    buff.setValue("msg", updateSvr.dataOut().message());
                    return new RedirectPage(this, "FrmAttendance.attendanceDetail?uid=" + uid);
                }
                jspPage.setMessage("保存成功！");
            }
            // The grid rows are the punches from the same download result used for the head; an
            // empty result shows a centered note instead.
            DataSet dataOut = svr.dataOut();
            if (dataOut.eof()) {
                new Block106(jspPage.getContent()).getContent().setText("此出差申请无打卡记录！");
            } else {
                // 表格
                DataGrid grid = new DataGrid(jspPage.getContent());
                grid.setDataSet(dataOut);
                ItField it = new ItField(grid);
                AbstractField col1 = new DateTimeField(grid,
                        "打卡时间", "AppDate_").setAlign("center");
                StringField col2 = new StringField(grid, "打卡地址", "Address_", 15);
                AbstractField opera = new OperaField(grid).setShortName("");
                opera.setValue("打卡详情");
                opera.createUrl((dataSet, url) -> {
                    url.setSite("FrmAttendance.location");
                    url.putParam("uid", dataSet.getString("UID_"));
                });
                // On phones the grid gets a custom two-line layout: number, time and link on the
                // first line, the address on the second.
                if (this.getClient().isPhone()) {
                    grid.addLine().addItem(it, col1.setShortName(""), opera);
                    grid.addLine().addItem(col2.setShortName("")).setTable(true);
                }
            }
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    // 删除
    public IPage delete() {
        // Deletion endpoint with no page of its own: it checks ownership, calls
        // SvrAttendance.delete, and redirects with a message to the detail page on any failure or
        // to the list on success.
        try (MemoryBuffer detailBuff = new MemoryBuffer(BufferType.getUserForm,
                this.getUserCode(), "FrmAttendance.attendanceDetail");
             MemoryBuffer formBuff = new MemoryBuffer(BufferType.getUserForm,
                     this.getUserCode(), "FrmAttendance")) {
            String uid = this.getRequest().getParameter("uid");
            String proposer = this.getRequest().getParameter("proposer");
            // The proposer parameter must equal the current user code; a missing parameter never
            // matches, so the request is refused back to the detail page.
            if (!getUserCode().equals(proposer)) {
                detailBuff.setValue("msg", "不可删除其他人的出差申请！");
                return new RedirectPage(this, "FrmAttendance.attendanceDetail?uid=" + uid);
            }
            // 删除申请
            DataRow headIn = new DataRow();
            headIn.setValue("UID_", uid);
            ServiceSign svr = HrServices.SvrAttendance.delete.callLocal(this, headIn);
            if (svr.isFail()) {
                detailBuff.setValue("msg", svr.dataOut().message());
                return new RedirectPage(this, "FrmAttendance.attendanceDetail?uid=" + uid);
            }
            // The success message is left in the list page's buffer because the redirect goes to
            // FrmAttendance.
            formBuff.setValue("msg", "删除成功！");
            return new RedirectPage(this, "FrmAttendance?proposer=" + proposer);
        }
    }

    // 查询
    public IPage record() throws UserNotFindException, ServiceExecuteException {
        // History of one person's trip applications for a year-month, fetched from
        // SvrAttendance.searchRecord and shown as a grid.
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("出差记录");
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine("查询所有出差记录");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "FrmAttendance.record")) {
            UIFormHorizontal search = jspPage.createSearch(buff);
            // The proposer is read-only here and comes only from the proposer value, with no
            // fallback to the current user.
            var proposer = jspPage.getValue(buff, "proposer");
            search.setAction("FrmAttendance.record");
            // 申请人
            CodeNameField fdProposer = new CodeNameField(search, "人员", "Proposer_");
            fdProposer.setReadonly(true);
            fdProposer.setDialog(DialogConfig.showUserDialog());
            search.current().setValue(fdProposer.getField(), proposer);
            search.current().setValue(fdProposer.getNameField(), UserList.getName(proposer));
            // 时间
            StringField fdDate = new StringField(search, "时间", "Date");
            fdDate.setPlaceholder("yyyyMM");
            fdDate.setPattern("\\d{4}\\d{2}");
            fdDate.setDialog(DialogConfig.showYMDialog());
            // The month defaults to the current yyyyMM; the pattern accepts any six digits.
            search.current().setValue(fdDate.getField(), new Datetime().format("yyyyMM"));
            // 查询按钮
            new ButtonField(search.getButtons(), "查询", "submit", "search");
            // 页面数据读取完成
            search.readAll();
            // 业务查询
            DataRow headIn = new DataRow();
            headIn.copyValues(search.current());
            // The copied search row carries Proposer_ and Date to the service.
            ServiceSign svr = HrServices.SvrAttendance.searchRecord.callLocal(this, headIn);
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            DataSet dataOut = svr.dataOut();
            // 表格
            DataGrid grid = new DataGrid(jspPage.getContent());
            grid.setDataSet(dataOut);
            new ItField(grid);
            // 起始日期
            AbstractField col1 = new DateField(grid, "起止日期", "StartDate_").setShortName("").setAlign("center");
            // Phones get both dates on one line separated by a tilde; desktops get the
            // green-over-red pair used on the main list.
            if (this.getClient().isPhone()) {
                col1.createText((dataSet, html) -> html.print("%s ~ %s",
                        dataSet.getFastDate("StartDate_").getDate(),
                        dataSet.getFastDate("EndDate_").getDate()));
            } else {
                col1.createText((dataSet, html) -> {
                    html.print("<font color='green'>%s</font>", dataSet.getFastDate("StartDate_").getDate());
                    html.print("<br/>");
                    html.print("<font color='red'>%s</font>", dataSet.getFastDate("EndDate_").getDate());
                });
            }
            AbstractField col2 = new StringField(grid,
                    "出差事由", "Reason_", 8).setShortName("");
            AbstractField col3 = new StringField(grid,
                    "详细计划", "Plan_", 30).setShortName("");

            // The detail link column exists only on phones, so desktop rows have no link to
            // attendanceDetail.
            AbstractField opera = null;
            if (this.getClient().isPhone()) {
                opera = new OperaField(grid).setShortName("");
                opera.setValue("申请详情");
                opera.createUrl((dataSet, url) -> {
                    url.setSite("FrmAttendance.attendanceDetail");
                    url.putParam("uid", dataSet.getString("UID_"));
                });
            }

            // The phone layout puts dates and the link on one line, and reason and plan on their
            // own table lines.
            if (this.getClient().isPhone()) {
                grid.addLine().addItem(col1, opera);
                grid.addLine().addItem(col2).setTable(true);
                grid.addLine().addItem(col3).setTable(true);
            }
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    // 查询
    public IPage attendance() throws UserNotFindException, ServiceExecuteException {
        // Punch statistics: all punches of a person for a year-month from
        // SvrAttendance.searchAttendance, each linking to its location page.
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("打卡统计");
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine("查询所有打卡记录");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "FrmAttendance.attendance")) {
            UIFormHorizontal search = jspPage.createSearch(buff);
            search.setAction("FrmAttendance.attendance");
            var proposer = jspPage.getValue(buff, "proposer");
            // This search uses the field name AppUser_ rather than Proposer_, and that name is
            // what the service head receives.
            CodeNameField fdProposer = new CodeNameField(search, "人员", "AppUser_");
            fdProposer.setReadonly(true);
            fdProposer.setDialog(DialogConfig.showUserDialog());
            // Like the main list, an empty proposer falls back to the current user here, unlike
            // the record page.
            if ("".equals(proposer)) {
                search.current().setValue(fdProposer.getField(), getUserCode());
                search.current().setValue(fdProposer.getNameField(), UserList.getName(getUserCode()));
            } else {
                search.current().setValue(fdProposer.getField(), proposer);
                search.current().setValue(fdProposer.getNameField(), UserList.getName(proposer));
            }
            // 时间
            StringField fdDate = new StringField(search, "时间", "Date");
            fdDate.setPlaceholder("yyyyMM");
            fdDate.setPattern("\\d{4}\\d{2}");
            fdDate.setDialog(DialogConfig.showYMDialog());
            search.current().setValue(fdDate.getField(), new Datetime().format("yyyyMM"));
            // 查询按钮
            new ButtonField(search.getButtons(), "查询", "submit", "search");
            // 页面数据读取完成
            search.readAll();
            // 业务查询
            DataRow headIn = new DataRow();
            headIn.copyValues(search.current());
            ServiceSign svr = HrServices.SvrAttendance.searchAttendance.callLocal(this, headIn);
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            DataSet dataOut = svr.dataOut();
            // 表格
            DataGrid grid = new DataGrid(jspPage.getContent());
            grid.setDataSet(dataOut);
            ItField it = new ItField(grid);
            AbstractField col1 = new DateTimeField(grid,
                    "时间", "AppDate_", 5).setAlign("center").setShortName("");
            AbstractField col2 = new StringField(grid,
                    "地址", "Address_", 15).setShortName("");
            AbstractField opera = new OperaField(grid).setShortName("");
            opera.setValue("打卡详情");
            opera.createUrl((dataSet, url) -> {
                url.setSite("FrmAttendance.location");
                url.putParam("uid", dataSet.getString("UID_"));
            });
            // Only phones get the custom two-line row layout; desktops use the grid's default
            // columns.
            if (this.getClient().isPhone()) {
                grid.addLine().addItem(it, col1, opera);
                grid.addLine().addItem(col2).setTable(true);
            }
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }

        }
        return jspPage;
    }

    public IPage location() {
        // Desktop punch detail: it loads one punch by UID_ and shows its map position, address,
        // remark and photo inside a centered group box.
        UICustomPage jspPage = new UICustomPage(this);
        // The script narrows the box with id "group" to half the page width and centers it; the id
        // set below must match.
        jspPage.addScriptCode(html -> html.println("$('#group').css({'width':'50%','margin':'0 auto'});"));
        // 地图中标记打卡地址位置，下方显示打卡地址、备注及现场照片
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("打卡详情");
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine("显示打卡位置及现场照片");
        // The "FrmAttendance.location" buffer is shared with location_phone, so a message left
        // there shows on whichever view opens next.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmAttendance.location")) {
            var uid = jspPage.getValue(buff, "uid");
            // 业务查询
            DataRow headIn = new DataRow();
            headIn.setValue("UID_", uid);
            ServiceSign svr = HrServices.SvrAttendance.searchAttendanceLocation.callLocal(this, headIn);
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            UIGroupBox group = new UIGroupBox(jspPage.getContent());
            group.setId("group");
            var address = svr.dataOut().head().getString("Address_");
            var remark = svr.dataOut().head().getString("Remark_");
            // Address, remark, position and photo URL all come from the single head row of the
            // location result.
            DataRow head = svr.dataOut().head();
            UIMap map = new UIMap(group, jspPage);
            map.setPosition(head.getString("Position_"));
            // 地址
            new Block106(group).getContent().setText(String.format("打卡地址：%s", address));
            // 备注
            new Block106(group).getContent().setText(String.format("备注：%s", remark));
            // 照片
            new Block106(group).getContent().setText("打卡实景图片：");
            Block602 block = new Block602(group);
            // Only the head's FileUrl_ is displayed, so a single image is shown even if a punch
            // had several files uploaded.
            block.addImage(svr.dataOut().head().getString("FileUrl_"));
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    public IPage location_phone() {
        // Phone punch detail: the same data as location, with the map placed on the page itself at
        // a set height and blocks stretched to the screen.
        UICustomPage jspPage = new UICustomPage(this);
        jspPage.addScriptCode(html -> html.println("$('.block602').css({'width':'97%','margin':'0 auto'});"));
        // 地图中标记打卡地址位置，下方显示打卡地址、备注及现场照片
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("打卡位置及现场照片");
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine("显示打卡地址及现场照片");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmAttendance.location")) {
            var uid = jspPage.getValue(buff, "uid");
            // 业务查询
            DataRow headIn = new DataRow();
            headIn.setValue("UID_", uid);
            ServiceSign svr = HrServices.SvrAttendance.searchAttendanceLocation.callLocal(this, headIn);
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            var address = svr.dataOut().head().getString("Address_");
            var remark = svr.dataOut().head().getString("Remark_");
            UIMap map = new UIMap(jspPage);
            // The map height is set to 12 here; the desktop view leaves it at the map's default.
            map.setAMapHeight(12);
            DataRow head = svr.dataOut().head();
            map.setPosition(head.getString("Position_"));
            // 地址
            new Block106(jspPage.getContent()).getContent().setText(String.format("地址：%s", address));
            // 备注
            new Block106(jspPage.getContent()).getContent().setText(String.format("备注：%s", remark));
            // 照片
            new Block106(jspPage.getContent()).getContent().setText("打卡实景图片：");
            Block602 block = new Block602(jspPage.getContent());
            block.addImage(svr.dataOut().head().getString("FileUrl_"));
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    // 考勤打卡
    public IPage clockIn() throws FileUploadException, IOException {
        // JSON punch-in endpoint: it reads a multipart request, records the punch, uploads photos
        // into a folder named after the new punch UID, then registers the files as images; each
        // step that fails returns a ResultMessage with result left unset.
        ResultMessage rm = new ResultMessage();
        FileUpload up = new FileUpload(this);
        // The three form fields are declared before any getValue call so they can be read from the
        // multipart request.
        up.setFieldName("Address_", "Position_", "Remark_");
        String address = up.getValue("Address_");
        String position = up.getValue("Position_");
        // Address is checked before position, so a request missing both reports only the address
        // error.
        if ("".equals(address)) {
            rm.setMessage("地址不允许为空！");
            return new JsonPage(this).setData(rm);
        }
        if ("".equals(position)) {
            rm.setMessage("位置不允许为空！");
            return new JsonPage(this).setData(rm);
        }
        DataRow headIn = new DataRow();
        // The remark is passed as given and may be empty; only address and position are required.
        headIn.setValue("Address_", up.getValue("Address_"));
        headIn.setValue("Position_", up.getValue("Position_"));
        headIn.setValue("Remark_", up.getValue("Remark_"));
        ServiceSign svr = HrServices.SvrAttendance.appendAttendance.callLocal(this, headIn);
        if (svr.isFail()) {
            rm.setMessage(svr.dataOut().message());
            return new JsonPage(this).setData(rm);
        }
        // The new punch's UID_ must exist before uploading, because it names the upload folder and
        // becomes the Source_ of the image records.
        int uid = svr.dataOut().head().getInt("UID_");
        // The folder is the company image folder for type 2 followed by the UID; for UID 57 it
        // ends in "/57".
        up.setFolderName(String.format("%s/%d", ImageGather.getfolder(this.getCorpNo(), 2), uid));
        // Only .jpg, .jpeg and .png files are accepted for the upload.
        up.setFileType(new String[]{".jpg", ".jpeg", ".png"});
        up.upload();

        // 图片记录
        DataSet dataSet = new DataSet();
        // SrcType_ 2 is the same value passed to getfolder, so the image records and the folder
        // use the same type.
        dataSet.head().setValue("Source_", uid);
        dataSet.head().setValue("SrcType_", 2);
        // Each uploaded file becomes one detail row carrying name, size and stored address; with
        // no files only the head is sent.
        List<FileUpload.FileInfo> list = up.getFileList("FileUrl_");
        for (FileUpload.FileInfo fileInfo : list) {
            dataSet.append();
            dataSet.setValue("FileName_", fileInfo.getName());
            dataSet.setValue("Size_", fileInfo.getSize());
            dataSet.setValue("FileUrl_", fileInfo.getAddress());
        }
        ServiceSign imageSvr = PdmServices.SvrImage.append.callLocal(this, dataSet);
        if (imageSvr.isFail()) {
            rm.setMessage(imageSvr.dataOut().message());
            return new JsonPage(this).setData(rm);
        }
        // Success is flagged only after both the punch and the image records are saved.
        rm.setResult(true);
        rm.setMessage("打卡成功！");
        return new JsonPage(this).setData(rm);
    }

    /**
     * Every function id is routed through the base class's default dispatcher.
     */
    @Override
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }

    /**
     * Escapes the five HTML-special characters one by one for safe printing into grid cells; null
     * yields an empty string, and for example Tom & "Jo" becomes Tom &amp; &quot;Jo&quot;.
     */
    private static String escapeHtml(String text) {
        if (text == null)
            return "";
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
            case '&' -> sb.append("&amp;");
            case '<' -> sb.append("&lt;");
            case '>' -> sb.append("&gt;");
            case '"' -> sb.append("&quot;");
            case '\'' -> sb.append("&#39;");
            default -> sb.append(c);
            }
        }
        return sb.toString();
    }
}

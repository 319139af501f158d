/*
 * Serves the staff performance pages: a list filtered by staff and date range, an add form, an
 * edit form that also offers delete, and a form that recalculates performance for one date. Every
 * read and write goes through the SvrStaffAchievements local services, and these methods only
 * build pages and pass rows to them. A record is identified by the pair date_ and staff_code_,
 * which travels between pages as the date and staffCode request parameters. Delete and
 * recalculation store their result text under msg in the per-user buffer keyed
 * FrmStaffAchievements and redirect to the list, which shows that text once and clears it. The
 * edit page does the same with its own buffer.
 */
package site.obvoro.hr.person.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.CodeNameField;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.jiguang.common.utils.StringUtils;

import java.io.IOException;

import org.apache.commons.fileupload.FileUploadException;
import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.BufferType;
import site.obvoro.common.core.DialogConfig;
import site.obvoro.common.core.WorkingException;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.mvc.PageHelp;
import site.obvoro.common.ui.parts.UIFooter;
import site.obvoro.common.ui.parts.UIFormVertical;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.common.ui.parts.UISheetHelp;
import site.obvoro.common.ui.parts.UISheetUrl;
import site.obvoro.common.ui.parts.UIToolbar;
import site.obvoro.common.ui.style.SsrFormStyleExtends;
import site.obvoro.hr.HRServiceConfig;

/**
 * Spring prototype scope gives each lookup of this bean a new instance, so page state is not kept
 * between requests except through the buffers.
 */
@Webform(module = "hr", name = "员工绩效管理", group = MenuGroupEnum.选购菜单)
@Description("维护员工绩效信息，可进行查询、新增、修改、删除操作")
@Component
@Permission("users")
@Scope("prototype")
public class FrmStaffAchievements extends CustomForm {

    /**
     * Builds the list page. The search row starts at the current week and is read from the
     * request, then sent to the search service, and the result is shown as blocks on phones or as
     * a grid on other clients.
     */
    @Override
    public IPage execute() throws ServiceExecuteException {

        // 初始化jspPage
        UICustomPage jspPage = new UICustomPage(this);
        // 页脚
        UIFooter footer = jspPage.getFooter();
        // Opens the append action, which shows the add form and saves it when submitted.
        footer.addButton("增加", "FrmStaffAchievements.append");

        UIToolbar toolbar = jspPage.getToolBar(this);
        PageHelp.get(toolbar, "FrmStaffAchievements");

        // 切页
        UISheetUrl section1 = new UISheetUrl(toolbar);
        section1.addUrl()
                //跳转链接
                .setSite("FrmStaffAchievementsStt")
                .setName(getBeanName())
                .setName("员工绩效看板");

        UISheetUrl section3 = new UISheetUrl(toolbar);
        section3.addUrl()
                //跳转链接
                .setSite("FrmStaffAchievements.updateInfluence")
                .setName(getBeanName())
                .setName("手动更新绩效");

        // 帮助页
        UISheetHelp section2 = new UISheetHelp(toolbar);
        section2.addLine("默认查询本周绩效数据");

        // 绑定员工ID和界面ID
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmStaffAchievements")) {
            //设置查询（默认本周日期范围）
            VuiForm search = new VuiForm(jspPage.getContent());
            Datetime now = new Datetime();
            DataRow dataIn = new DataRow();
            // ISO day of week runs from 1 for Monday to 7 for Sunday, so offsets of 1 - day and 7
            // - day from today give that week's Monday and Sunday; on a Wednesday (3) the offsets
            // are -2 and +4.
            dataIn.setValue("dateFrom_", now.inc(Datetime.DateType.Day, 1-now.asLocalDateTime().getDayOfWeek().getValue()).getDate());
            dataIn.setValue("dateTo_", now.inc(Datetime.DateType.Day, 7-now.asLocalDateTime().getDayOfWeek().getValue()).getDate());

            search.action("FrmStaffAchievements");
            // This is the same per-user buffer whose msg value is read and cleared at the end of
            // this method.
            search.buffer(buff);
            search.strict(false);
            search.dataRow(dataIn);
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            // Phones and other clients get separate search templates; the blocks-or-grid choice
            // below makes the same split through getClient().
            if(!isPhone()){
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }

            SsrFormStyleDefault formStyle = search.defaultStyle();
            search.addBlock(new SsrFormStyleExtends()
                    .getCustomSearchButton(formStyle.getCodeName("员工姓名", "staff_code_", new String[]{DialogConfig.showstaffSupDialog()})));
            // The range is required, and each end must be four, two and two digits joined by
            // hyphens.
            search.addBlock(formStyle.getDateRange("日期范围", "dateFrom_", "dateTo_")
                    .required(true).patten("\\d{4}-\\d{2}-\\d{2}").placeholder("yyyy-MM-dd"))
                    .display(ViewDisplay.强制显示.ordinal());
            search.loadConfig(this);
            // Reads the request into the search row before that row is passed to the search
            // service.
            search.readAll(getRequest(), "submit");

            // 设置数据表（员工、日期、新增任务、完成任务）
            DataSet dataOut = HRServiceConfig.SvrStaffAchievements.search.callLocal(this, search.dataRow()).getDataOutElseThrow();

            // 如果使用手机浏览器浏览，则需要使用方块建模显示数据
            if (getClient().isPhone()) {
                //手机模块
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut).strict(false);
                SsrBlockStyleDefault blockStyle = chunk.defaultStyle();

                VuiBlock310101 block1 = new VuiBlock310101(chunk);
                block1.slot0(blockStyle.getIt());
                block1.slot1(blockStyle.getRowString2("员工姓名", "name"));

                // The link builder reads dataOut's current record when it is invoked, while the
                // grid branch is handed each record explicitly.
                block1.slot2(blockStyle.getOpera(() -> {
                    UrlRecord url = new UrlRecord();
                    url.setSite("FrmStaffAchievements.modify");
                    url.putParam("date", dataOut.getString("date_"));
                    url.putParam("staffCode", dataOut.getString("staff_code_"));
                    return url.getUrl();
                }));

                VuiBlock2101 block11 = new VuiBlock2101(chunk);
                block11.slot0(blockStyle.getRowString2("创建日期", "date_"));
                block11.slot1(blockStyle.getRowString2("任务数", "open_issue_"));

                VuiBlock1101 block2 = new VuiBlock1101(chunk);
                block2.slot0(blockStyle.getRowString2("完成数", "close_issue_"));
            }

            // 如果使用 PC Web 浏览器来浏览，则需要使用表格来显示数据，UI 接口需使用 DataGrid
            else {
                // Each column binds to a field of the search result; date_ and staff_code_ are not
                // shown as columns but are used to build the edit link.
                DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
                new ItField(grid);
                new StringField(grid, "员工姓名", "name", 3).setAlign("center");
                new DateField(grid, "创建日期", "date_", 3);
                new DoubleField(grid, "任务数", "open_issue_", 3);
                new DoubleField(grid, "完成数", "close_issue_", 3);

                OperaField opera = new OperaField(grid, "操作", 3);
                opera.setShortName("");
                // The edit link passes the row's key pair as date and staffCode, the parameter
                // names that modify reads back.
                opera.createUrl((record, url) -> url.setSite("FrmStaffAchievements.modify")
                        .putParam("date", record.getString("date_"))
                        .putParam("staffCode", record.getString("staff_code_")));
            }

            // 提示消息更新
            String msg = jspPage.getValue(buff, "msg");
            // Shows the stored msg once and then blanks it, so a delete or recalculation result
            // does not reappear on a later visit.
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }


    // 新增页面
    public IPage append() throws FileUploadException, IOException {

        // 初始化jspPage
        UICustomPage jspPage = new UICustomPage(this);

        // 页头
        UIHeader header = jspPage.getHeader();
        // Renders the add form. When the form is submitted, it checks the staff code, calls
        // append, and on success empties the form for the next entry.
        header.setPageTitle("员工绩效新增");

        UIToolbar toolbar = jspPage.getToolBar(this);

        // 切页
        UISheetUrl section = new UISheetUrl(toolbar);
        // 返回员工绩效管理页面
        section.addUrl().setSite("FrmStaffAchievements")
                .setName("员工绩效管理");

        section.addUrl().setSite("FrmStaffAchievementsStt")
                .setName("员工绩效看板");

        // 表单
        UIFormVertical form = jspPage.createForm();
        form.setAction("FrmStaffAchievements.append");
        // The footer's submitForm call names this id, so the two strings must stay the same.
        form.setId("append");

        // 页脚
        UIFooter footer = jspPage.getFooter();
        footer.addButton("保存", String.format("javascript:submitForm('%s','append')", form.getId()));
        footer.addButton("返回", "FrmStaffAchievements");

        CodeNameField fdStaffCode = new CodeNameField(form, "员工姓名", "staff_code_");
        fdStaffCode.setPlaceholder("请点击获取员工姓名");
        // The staff code is filled by the staff dialog rather than typed.
        fdStaffCode.setDialog(DialogConfig.showstaffSupDialog());

        new DateField(form, "日期", "date_", 3)
                .setPlaceholder("请点击选择日期")
                .setShowStar(true);

        new DoubleField(form, "新增任务数", "open_issue_", 3);
        new DoubleField(form, "完成任务数", "close_issue_", 3);

        //解析输入的数据
        String submit = form.readAll();
        // An empty result from readAll means nothing was posted, so a first visit shows only the
        // blank form.
        if (!Utils.isEmpty(submit)) {
            DataRow row = form.current();
            // Only the staff code is checked here. Every other rule is left to the append service,
            // whose failure message is shown with the entered values kept.
            if (StringUtils.isEmpty(row.getString("staff_code_"))) {
                jspPage.setMessage("员工姓名不能为空");
                return jspPage;
            }
            //调用新增服务
            ServiceSign svr = HRServiceConfig.SvrStaffAchievements.append.callLocal(this, form.current());
            //若失败则提示
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            //若成功则提示并清空表单
            jspPage.setMessage("添加成功，您可以继续添加或返回！");
            // Clearing the current row blanks the re-rendered fields for another entry while
            // keeping the success message.
            form.current().clear();
        }

        return jspPage;
    }


    // 删除功能路由
    @Description("删除页面")
    public IPage delete() {
        // Reads the key pair from the edit page's delete link and calls delete. The outcome goes
        // under msg in the list page's buffer, and both the success and failure paths redirect to
        // the list, which shows the message and clears it.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmStaffAchievements")) {
            // 需要删除的日期、员工
            String date = getRequest().getParameter("date");
            String staffCode = getRequest().getParameter("staffCode");

            // 使用删除服务
            ServiceSign svr = HRServiceConfig.SvrStaffAchievements.delete.callLocal(this, DataRow.of(
                    "date_", date,
                    "staff_code_", staffCode
            ));
            if (svr.isFail()) {
                buff.setValue("msg", svr.dataOut().message());
                return new RedirectPage(this, "FrmStaffAchievements.execute");
            }

            // 提示删除成功
            buff.setValue("msg", "删除成功");
        }
        return new RedirectPage(this, "FrmStaffAchievements");
    }


    // 修改界面
    public IPage modify() throws WorkingException, UserNotFindException {

        // 初始化jspPage
        UICustomPage jspPage = new UICustomPage(this);

        // 页头
        UIHeader header = jspPage.getHeader();
        // Loads one record by the date and staffCode it was opened with and shows it for editing.
        // On submit it saves the record and redirects back to this page.
        header.setPageTitle("员工绩效修改");

        UIToolbar toolbar = jspPage.getToolBar(this);

        // 切页
        UISheetUrl section = new UISheetUrl(toolbar);
        // 返回员工绩效管理页面
        section.addUrl().setSite("FrmStaffAchievements")
                .setName("员工绩效管理");

        section.addUrl().setSite("FrmStaffAchievementsStt")
                .setName("员工绩效看板");

        // 绑定员工ID和界面ID
        try (MemoryBuffer buff = new MemoryBuffer(
                BufferType.getUserForm, getUserCode(), "FrmStaffAchievements.modify")) {
            // These values are read through the edit page's own buffer. The redirect after a save
            // passes no parameters, so the reload depends on these reads returning the same pair.
            String date = jspPage.getValue(buff, "date");
            String staffCode = jspPage.getValue(buff, "staffCode");

            // 删除功能
            UISheetUrl section2 = new UISheetUrl(toolbar);
            // The delete link carries the same pair that delete reads as request parameters.
            section2.addUrl()
                    // 调转链接
                    .setSite("FrmStaffAchievements.delete")
                    .setName("删除")
                    //得到该单据记录的 代码，将其带入获得删除页
                    .putParam("date", date)
                    .putParam("staffCode", staffCode);

            // 表单
            UIFormVertical form = jspPage.createForm();
            form.setAction("FrmStaffAchievements.modify");

            // 页脚
            UIFooter footer = jspPage.getFooter();
            footer.addButton("保存", String.format("javascript:submitForm('%s','modify')", form.getId()));
            footer.addButton("返回", "FrmStaffAchievements");

            // 获取员工信息（员工姓名、日期、新增任务、完成任务）
            ServiceSign svr1 = HRServiceConfig.SvrStaffAchievements.download.callLocal(this, DataRow.of(
                    "date_", date,
                    "staff_code_", staffCode
            ));
            // If the record cannot be loaded, the page returns with only the message and no
            // fields.
            if (svr1.isFail()) {
                jspPage.setMessage(svr1.dataOut().message());
                return jspPage;
            }
            // The record is set before the fields are added so that each field shows the stored
            // value; submitted values read below replace those values.
            form.setRecord(svr1.dataOut().current());

            // The name comes from the downloaded record and is shown read-only.
            new StringField(form, "员工姓名", "name_")
                    .setReadonly(true);

            new DateField(form, "日期", "date_", 3);

            new DoubleField(form, "任务数", "open_issue_", 3);
            new DoubleField(form, "完成数", "close_issue_", 3);

            //解析输入的数据
            String submit = form.readAll();
            // A non-empty submit means a save request; otherwise the loaded record is only
            // displayed.
            if (submit != null && !"".equals(submit)) {

                // 调用数据修改服务
                ServiceSign svr2 = HRServiceConfig.SvrStaffAchievements.modify.callLocal(this, form.current());
                if (svr2.isFail()) {
                    jspPage.setMessage(svr2.dataOut().message());
                    return jspPage;
                }
                // 修改成功后重定向回修改页
                buff.setValue("msg", "操作成功");
                // Redirecting after a save makes a browser refresh reload the page instead of
                // resending the form, and the msg set above is shown by the block below on that
                // reload.
                return new RedirectPage(this, "FrmStaffAchievements.modify");
            }

            // 提示消息更新
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }

        return jspPage;
    }

    public IPage updateInfluence(){
        // 初始化jspPage
        UICustomPage jspPage = new UICustomPage(this);

        // 页头
        UIHeader header = jspPage.getHeader();
        // Shows a one-date form for recalculation. On submit it calls updateInfluence for that
        // date and redirects to the list with the outcome in msg.
        header.setPageTitle("手动更新绩效");

        // 表单
        UIFormVertical form = jspPage.createForm();
        form.setAction("FrmStaffAchievements.updateInfluence");
        form.setId("update");

        // 页脚
        UIFooter footer = jspPage.getFooter();
        footer.addButton("更新", String.format("javascript:submitForm('%s','update')", form.getId()));

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmStaffAchievements")) {


            // 需要更新的日期，默认今天
            DateField fdDate = new DateField(form, "更新日期", "date_", 3);
            fdDate.setPlaceholder("请点击选择日期");
            fdDate.setShowStar(true);

            // Today is set before readAll, so an unsubmitted form shows today and a submitted date
            // replaces it.
            form.current().setValue(fdDate.getField(), new FastDate());

            //解析输入的数据
            String submit = form.readAll();

            // Without a submission only the form is returned and no service runs.
            if (Utils.isEmpty(submit)) {
                return jspPage;
            }

            // 调用更新绩效服务
            ServiceSign svr = HRServiceConfig.SvrStaffAchievements.updateInfluence.callLocal(this, DataRow.of(
                    "date_", fdDate.getString()
            ));
            // Success and failure both end at the list page, which shows the stored msg from the
            // shared buffer.
            if (svr.isFail()) {
                buff.setValue("msg", svr.dataOut().message());
                return new RedirectPage(this, "FrmStaffAchievements");
            }

            // 提示更新成功
            buff.setValue("msg", "手动更新今日绩效成功！");
        }
        return new RedirectPage(this, "FrmStaffAchievements");

    }

    @Override
    public String _call(String funcCode) throws Exception {
        // Routes the requested function code through the base class's default dispatch.
        return super.callDefault(funcCode);
    }

}

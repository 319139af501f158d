/*
 * Staff memo records are listed, searched, added, edited and deleted through this web form, with
 * each step handing state to the next through a per-user memory buffer named after the class.
 * execute renders a search form, calls the memo search service with the chosen filters, and shows
 * the rows as stacked blocks on phones or as a grid elsewhere. Adding goes appendStep1, then the
 * SelectStaff page, then append, which creates a record, stores its uid in the buffer and
 * redirects to modify. modify loads that uid, and saves only when the request carries
 * opera=modify. delete reports back through the buffer key "msg", which execute and modify each
 * show once and then blank.
 */
package site.obvoro.hr.person.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.FastDate;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.LastModified;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.fields.TextAreaField;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2201;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.ssr.grid.SsrGridStyleDefault;
import cn.cerc.ui.ssr.grid.VuiGrid;

import java.util.List;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.BufferType;
import site.obvoro.common.core.ImageConfig;
import site.obvoro.common.hr.HrServices;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.parts.UIFooter;
import site.obvoro.common.ui.parts.UIFormVertical;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.common.ui.parts.UISheetHelp;
import site.obvoro.common.ui.parts.UISheetUrl;
import site.obvoro.common.ui.parts.UIToolbar;
import site.obvoro.common.ui.style.SsrFormStyleExtends;

@LastModified(name = "张三", date = "2023-09-12")
@Webform(module = "hr", name = "员工行为记录", group = MenuGroupEnum.日常操作)
@Description("维护员工行为记录，可进行查询、新增、修改、删除操作")
@Permission("hr.other.manage")
@Component
@Scope("prototype")
public class FrmMemorandum extends CustomForm {

    /**
     * Builds the list page. Search values are tied to the buffer, so the form can keep them
     * between visits.
     */
    public IPage execute() {
        UICustomPage jspPage = new UICustomPage(this);
        // 组件缓存
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                getUserCode(), FrmMemorandum.class.getSimpleName())) {
            VuiForm search = new VuiForm(jspPage.getContent());

            search.action("FrmMemorandum");

            DataRow dataIn = new DataRow();
            // Both date bounds default to today and Type defaults to "-1", the 全部 option, so a
            // first visit searches today's records of every type.
            dataIn.setValue("DateFrom", new FastDate().getDate());
            dataIn.setValue("DateTo", new FastDate().getDate());
            dataIn.setValue("Type", "-1");
            search.buffer(buff).dataRow(dataIn).strict(false);
            search.templateId(this.getClass().getSimpleName() + "_execute_search");

            // The id set on the previous line stays only on phones; every other client gets the
            // "_execute_search_pc" template instead.
            if (!isPhone()) {
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }

            SsrFormStyleDefault formStyle = search.defaultStyle();
            // 查询条件
            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(
                    formStyle.getString("查询条件", "SearchText")
                            .placeholder("请输入员工名称或标题")
                            .autofocus(true)));

            // The pattern accepts only four-digit year, two-digit month and two-digit day
            // separated by hyphens, matching the placeholder.
            search.addBlock(formStyle.getDateRange("日期范围", "DateFrom", "DateTo")
                    .placeholder("yyyy-MM-dd").patten("\\d{4}-\\d{2}-\\d{2}"))
                    .display(ViewDisplay.强制显示.ordinal());

            // Codes 0 to 6 are the stored memo types. -1 exists only as a filter value meaning no
            // type restriction.
            search.addBlock(formStyle.getString("备忘类型", "Type")
                    .toMap("-1", "全部")
                    .toMap("0", "备注")
                    .toMap("1", "档案变更")
                    .toMap("2", "考评")
                    .toMap("3", "调薪")
                    .toMap("4", "考勤")
                    .toMap("5", "调职")
                    .toMap("6", "其它"))
                    .display(ViewDisplay.强制显示.ordinal());

            search.loadConfig(this);
            // The "submit" name given here is the same request parameter tested further down to
            // tell a submitted search from a plain visit.
            search.readAll(this.getRequest(), "submit");

            // 工具条定义
            UIFooter footer = jspPage.getFooter();
            // Starts the add flow at appendStep1 rather than append, so the staff picker is set up
            // first.
            footer.addButton("增加", "FrmMemorandum.appendStep1");

            String searchText = search.dataRow().getString("SearchText");
            String dateFrom = search.dataRow().getString("DateFrom");
            String dateTo = search.dataRow().getString("DateTo");
            // Type is read as a number, so the default "-1" arrives here as -1.
            int type = search.dataRow().getInt("Type");

            // Empty text or dates leave their key out of the request entirely. For example, a
            // blank SearchText sends no SearchText key rather than an empty one.
            DataRow headIn = new DataRow();
            if (!"".equals(searchText)) {
                headIn.setValue("SearchText", searchText);
            }
            if (!"".equals(dateFrom)) {
                headIn.setValue("DateFrom", dateFrom);
            }
            if (!"".equals(dateTo)) {
                headIn.setValue("DateTo", dateTo);
            }
            // Unlike the other filters, Type_ is always sent, including -1 for all types.
            headIn.setValue("Type_", type);

            // 获取服务结果
            ServiceSign svr = HrServices.SvrMemorandum.search.callLocal(this, headIn);
            // On failure the service message is shown and the page returns with neither list nor
            // help toolbar.
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            DataSet dataOut = svr.dataOut();

            // eof() is true when the search returned no rows, so neither the blocks nor the grid
            // are built.
            if (!dataOut.eof()) {
                if (this.getClient().isPhone()) {
                    // 定义区块
                    VuiChunk chunk = new VuiChunk(jspPage.getContent());

                    // 移动端赋值
                    chunk.dataSet(dataOut);
                    // 定义方块
                    SsrBlockStyleDefault style4 = chunk.defaultStyle();

                    // 员工名称
                    VuiBlock310101 block1 = new VuiBlock310101(chunk);
                    // Each phone card is three blocks: a row with number, staff name and a detail
                    // link, then type and date, then the title.
                    block1.slot0(style4.getIt());
                    block1.slot1(style4.getRowString2("员工名称", "Name_"));
                    // 进入详情
                    block1.slot2(style4.getOpera(() -> {
                        // The lambda reads UID_ from dataOut's current row when it runs, not when
                        // the block is defined, so the link follows the row being drawn.
                        UrlRecord url = new UrlRecord();
                        url.setSite("FrmMemorandum.modify");
                        url.putParam("uid", dataOut.getString("UID_"));
                        return url.getUrl();
                    }));

                    // 详情
                    VuiBlock2201 block2 = new VuiBlock2201(chunk);
                    // The numeric Type_ is shown by position in this list: 0 gives 备注 and 6 gives
                    // 其它, the same codes as the search options.
                    block2.slot0(style4.getNumber("备忘类型", "Type_")
                            .toList(new String[] { "备注", "档案变更", "考评", "调薪", "考勤", "调职", "其它" }));
                    block2.slot1(style4.getString2("日期", "Date_"));

                    // 标题
                    VuiBlock1101 block3 = new VuiBlock1101(chunk);
                    block3.slot0(style4.getRowString2("标题", "Title_"));
                } else {
                    // 定义表格
                    VuiGrid grid = new VuiGrid(jspPage.getContent());
                    // 表格赋值
                    grid.dataSet(dataOut);
                    grid.templateId(this.getClass().getSimpleName() + "_execute_grid");
                    // 定义列
                    SsrGridStyleDefault style = grid.defaultStyle();
                    grid.addBlock(style.getIt());
                    grid.addBlock(style.getString("员工名称", "Name_", 4));
                    // Same position-based mapping as the phone layout, so both lists must keep the
                    // same order as the option codes.
                    grid.addBlock(style.getNumber("备忘类型", "Type_", 2)
                            .toList(List.of("备注", "档案变更", "考评", "调薪", "考勤", "调职", "其它")));
                    grid.addBlock(style.getString("标题", "Title_", 15));
                    grid.addBlock(style.getString("日期", "Date_", 6));
                    // 跳转到详情
                    grid.addBlock(style.getOpera(2)).onCallback("url", () -> {
                        UrlRecord url = new UrlRecord();
                        url.setSite("FrmMemorandum.modify");
                        url.putParam("uid", dataOut.getString("UID_"));
                        return url.getUrl();
                    }).display(0);

                    // 添加配置图标
                    grid.template().forEach(t -> t.toMap("templateConfigImg", ImageConfig.Icon_TemplateConfig()));
                    grid.loadConfig(this);
                }
            } else if (this.getRequest().getParameter("submit") != null) {
                jspPage.setMessage("没有找到符合条件的数据，请重新查询！");
            }

            // 获取提示消息
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }

            UIToolbar toolbar = jspPage.getToolBar(this);
            UISheetHelp section1 = new UISheetHelp(toolbar);
            section1.addLine("点击内容链接可以对该信息进行修改。");

            UISheetUrl section2 = new UISheetUrl(toolbar);
            // Adds a toolbar link to the FrmStaffMan page.
            section2.addUrl().setName("员工").setSite("FrmStaffMan");
        }
        return jspPage;
    }

    // 添加
    @SuppressWarnings("unused")
    public IPage append() {
        UICustomPage jspPage = new UICustomPage(this);
        // 获取缓存
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                getUserCode(), FrmMemorandum.class.getSimpleName())) {
            // 获取值
            String workerCode = jspPage.getValue(buff, "workerCode");

            DataRow headIn = new DataRow();
            headIn.setValue("HCode_", workerCode);
            ServiceSign svr = HrServices.SvrMemorandum.append.callLocal(this, headIn);
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            } else {
                // 获取uid
                String uid = svr.dataOut().head().getString("UID_");
                // 写入uid
                buff.setValue("uid", uid);
                // 跳转到修改页面
                return new RedirectPage(this, "FrmMemorandum.modify");
            }
        }
    }

    // 修改
    @SuppressWarnings("unused")
    public IPage modify() {
        UICustomPage jspPage = new UICustomPage(this);

        UIHeader header = jspPage.getHeader();
        header.setPageTitle("修改");

        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine("薪资请依实际情况填写，请认真操作！");
        // 组件缓存
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                getUserCode(), FrmMemorandum.class.getSimpleName())) {
            // Reads the uid through the buffer, the same key that append writes and a successful
            // delete blanks.
            String uid = jspPage.getValue(buff, "uid");

            DataRow headIn = new DataRow();
            headIn.setValue("UID_", uid);

            // The search service is reused with UID_ as the only filter to load a single record,
            // and the form is bound to the current row of the result.
            ServiceSign svr = HrServices.SvrMemorandum.search.callLocal(this, headIn);
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            DataSet dataOut = svr.dataOut();

            // 定义表单
            UIFormVertical form = jspPage.createForm();
            form.setAction("FrmMemorandum.modify");
            form.setRecord(dataOut.current());

            // 工具条定义
            UIFooter footer = jspPage.getFooter();
            // The 'modify' argument matches the opera value checked below, the only case in which
            // the form is saved.
            footer.addButton("保存", String.format("javascript:submitForm('%s','modify')", form.getId()));
            // The delete link carries uid in the query string because delete reads it from the
            // request, not from the buffer.
            footer.addButton("删除", String.format("FrmMemorandum.delete?uid=%s", uid));

            AbstractField col1 = new StringField(form, "员工名称", "Name_");
            // Read-only because the staff member is fixed when the record is created in append.
            col1.setReadonly(true);
            new StringField(form, "标题", "Title_");

            DateField col2 = new DateField(form, "时间", "Date_");
            col2.setPlaceholder("yyyy-MM-dd");
            col2.setPattern("\\d{4}-\\d{2}-\\d{2}");

            OptionField col3 = new OptionField(form, "备忘类型", "Type_");
            col3.put("0", "备注");
            col3.put("1", "档案变更");
            col3.put("2", "考评");
            col3.put("3", "调薪");
            col3.put("4", "考勤");
            col3.put("5", "调职");
            col3.put("6", "其它");

            new TextAreaField(form, "备忘内容", "Content_");

            // Pulls the submitted field values into the bound record before any save.
            form.readAll();

            // 获取提示消息
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }

            String submit = this.getRequest().getParameter("opera");
            // Any request without opera=modify, including the first visit from append's redirect,
            // only displays the record.
            if (submit == null || !"modify".equals(submit)) {
                return jspPage;
            }

            headIn = new DataRow();
            // All form fields are copied, then UID_ is set from the uid read through the buffer,
            // so the update targets the record that was loaded.
            headIn.copyValues(form.current());
            headIn.setValue("UID_", uid);

            // Save success and failure both stay on this page with a message; no redirect follows
            // a save.
            svr = HrServices.SvrMemorandum.modify.callLocal(this, headIn);
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            } else {
                jspPage.setMessage("修改成功！");
                return jspPage;
            }
        }
    }

    @SuppressWarnings("unused")
    public IPage delete() {
        // 组件缓存
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                getUserCode(), FrmMemorandum.class.getSimpleName())) {
            // uid comes only from the request parameter; if it is missing, the service receives a
            // null UID_.
            String uid = this.getRequest().getParameter("uid");

            DataRow headIn = new DataRow();
            headIn.setValue("UID_", uid);

            ServiceSign svr = HrServices.SvrMemorandum.delete.callLocal(this, headIn);
            if (svr.isFail()) {
                // On failure the message is kept in the buffer for the modify page, and the
                // redirect passes uid so the record can be reopened.
                buff.setValue("msg", svr.dataOut().message());
                return new RedirectPage(this, String.format("FrmMemorandum.modify?uid=%s", uid));
            } else {
                // On success the buffered uid is blanked so modify no longer points at the deleted
                // record, and the message is shown by execute after the redirect.
                buff.setValue("msg", "删除成功！");
                buff.setValue("uid", "");
                return new RedirectPage(this, "FrmMemorandum");
            }
        }
    }

    public IPage appendStep1() {
        // 组件缓存
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                getUserCode(), FrmMemorandum.class.getSimpleName() + ".append")) {
            // Clears the buffer named FrmMemorandum.append, which is a separate buffer from the
            // one the other methods open under the plain class name.
            buff.clear();
        }

        // 组件缓存
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                this.getUserCode(), "SelectStaff")) {
            // These keys set up the SelectStaff page: its title, the page it was reached from, and
            // FrmMemorandum.append as the page to go to after a pick.
            buff.setValue("selectTitle", "选择薪资对象");
            buff.setValue("proirPage", "FrmMemorandum");
            buff.setValue("selectTarget", "FrmMemorandum.append");
        }
        return new RedirectPage(this, "SelectStaff");
    }

    @Override
    public String _call(String funcCode) throws Exception {
        return super.callDefault(funcCode);
    }
}

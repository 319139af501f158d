/*
 * Serves pages for listing, adding, editing and deleting employee social-relation records, leaving
 * all data work to the SvrFamilys service (search, append, modify, delete) and only building the
 * UI around its results. execute shows a search form, then the results as stacked blocks on phones
 * or as a two-line grid on PC, and each grid row links to modify by UID_. append and modify post
 * back to themselves and call the service only when the opera parameter names that action. All
 * four actions open the per-user "FrmFamilys" MemoryBuffer, which carries a one-shot "msg" from
 * delete to the page it redirects to.
 */
package site.obvoro.hr.person.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.core.ViewDisplay;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.OperaField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.RadioField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.fields.TextAreaField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.grid.lines.AbstractGridLine;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.BufferType;
import site.obvoro.common.core.DialogConfig;
import site.obvoro.common.hr.HrServices;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.parts.UIFooter;
import site.obvoro.common.ui.parts.UIFormVertical;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.common.ui.parts.UISheetHelp;
import site.obvoro.common.ui.parts.UIToolbar;
import site.obvoro.common.ui.style.SsrFormStyleExtends;

@Webform(module = "hr", name = "员工社会关系登记", group = MenuGroupEnum.日常操作)
@Description("维护员工社会关系信息，可进行查询、新增、修改、删除操作")
@Permission("hr.base.manage")
@Component
@Scope("prototype")
public class FrmFamilys extends CustomForm {

    /**
     * Lists the records that match the search conditions. The service is queried once per request,
     * and its DataSet drives either the phone layout or the PC grid.
     */
    public IPage execute() {
        UICustomPage jspPage = new UICustomPage(this);
        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine("员工社会关系登记");
        UIFooter footer = jspPage.getFooter();
        footer.addButton("增加", "FrmFamilys.append");

        // The buffer key is the user code plus "FrmFamilys", so each user has their own buffer. It
        // is the same buffer that append, modify and delete open, which is how a message left by
        // delete reaches this page.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmFamilys")) {
            VuiForm search = new VuiForm(jspPage.getContent());
            search.action("FrmFamilys");
            DataRow dataIn = new DataRow();
            search.buffer(buff).dataRow(dataIn).strict(false);
            // Phones keep the staff-code condition hidden by default, and PC switches it to
            // selectable display. The value is applied to the staff block added below, not to the
            // quick-search box.
            int display = ViewDisplay.默认隐藏.ordinal();
            // 如果地址和浏览器宽度的模板不一样则需要扩展此值自定义模板名称，注意比如首页一样的话只需要_pc显示即可和首页模板用一样的
            search.templateId(this.getClass().getSimpleName() +  "_execute_search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                // 如果地址和浏览器宽度的模板不一样则需要扩展此值自定义模板名称，注意比如首页一样的话只需要_pc显示即可和首页模板用一样的
                search.templateId(this.getClass().getSimpleName() +  "_execute_search_pc");
            }

            // 传统模式默认显示第一个参数，其他则默认显示到高级查询里面
            SsrFormStyleDefault formStyle = search.defaultStyle();
            // 快速查询
            search.addBlock(new SsrFormStyleExtends().getCustomSearchButton(formStyle.getString("查询条件", "SearchText_")
                    .placeholder("关系人姓名、关系、备注")));
            // Code_ is read-only, so a staff code can only be entered through the staff dialog,
            // not typed.
            search.addBlock(formStyle.getCodeName("员工查询", "Code_", new String[]{DialogConfig.showstaffSupDialog()})
                    .placeholder("请点击选择员工").readonly(true)).display(display);
            
            search.loadConfig(this);
            search.readAll(getRequest(), "submit");
            
            // The form's row, holding SearchText_ and Code_, goes to the service as is. On failure
            // the page returns with only the service message and builds no list.
            ServiceSign svr = HrServices.SvrFamilys.search.callLocal(this, search.dataRow());
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }
            DataSet dataOut = svr.dataOut();
            
            if (this.getClient().isPhone()) {
                // 手机端
                VuiChunk chunk = new VuiChunk(jspPage.getContent());
                // 将服务数据传到VuiChunk
                chunk.dataSet(dataOut);
                SsrBlockStyleDefault style = chunk.defaultStyle();
                // 渲染
                VuiBlock2101 block1 = new VuiBlock2101(chunk);
                block1.slot0(style.getIt());
                block1.slot1(style.getRowString2("姓名", "PName")
                        .url(() -> {
                            UrlRecord url = new UrlRecord();
                            url.setSite("FrmStaffMan.modify");
                            url.putParam("code", dataOut.getString("Code_"));
                            return url.getUrl();
                        }).hideTitle(true));

                VuiBlock2101 block2 = new VuiBlock2101(chunk);
                block2.slot0(style.getRowString2("关系人姓名", "Name_"));
                block2.slot1(style.getRowString2("关系", "Relation_"));

                VuiBlock2101 block3 = new VuiBlock2101(chunk);
                block3.slot0(style.getRowString2("年龄", "Age_"));
                // toList maps Gender_ by position: 0 is unknown, 1 male, 2 female. This matches
                // the "0"/"1"/"2" keys that append and modify store.
                block3.slot1(style.getNumber("性别：", "Gender_").toList("未知","男","女"));

                VuiBlock2101 block4 = new VuiBlock2101(chunk);
                block4.slot0(style.getRowString2("职业", "Duty_"));
                block4.slot1(style.getRowString2("职称", "TechName_"));

                VuiBlock1101 block5 = new VuiBlock1101(chunk);
                block5.slot0(style.getRowString2("备注", "Remark_"));

            } else {
                // PC端
                DataGrid grid = jspPage.createGrid(jspPage.getContent(), dataOut);
                ItField itField = new ItField(grid);
                StringField Code = new StringField(grid, "姓名", "PName", 4);
                Code.setShortName("");
                // The employee name cell links to the staff edit page using the row's Code_, not
                // the relation record's UID_.
                Code.createUrl((rs, url) -> {
                    url.setSite("FrmStaffMan.modify");
                    url.putParam("code", rs.getString("Code_"));
                });
                StringField Name = new StringField(grid, "关系人姓名", "Name_", 6);
                StringField Relation = new StringField(grid, "关系", "Relation_", 6);
                StringField Age = new StringField(grid, "年龄", "Age_", 6);
                RadioField Gender = new RadioField(grid, "性别", "Gender_", 4);
                Gender.add("未知", "男", "女");
                StringField Duty = new StringField(grid, "职业", "Duty_", 6);
                StringField TechName = new StringField(grid, "职称", "TechName_", 6);
                OperaField opera = new OperaField(grid);
                opera.setShortName("");
                // The operation column opens modify for this record. The only key passed is UID_,
                // which modify then uses to load the record from the service again.
                opera.createUrl((rs, html) -> {
                    html.setSite("FrmFamilys.modify");
                    html.putParam("uid", rs.getString("UID_"));
                });
                AbstractGridLine line1 = grid.getLine(1);
                StringField fill = new StringField(line1, "", "_blank");
                fill.setReadonly(true);
                StringField Remark = new StringField(line1, "备注", "Remark_");
                Remark.setReadonly(true);
                // The span is the master line's field count minus one, so filler plus remark match
                // the grid width. With the nine fields added above (It, name, relation name,
                // relation, age, gender, duty, title, operation), the remark spans 8 columns.
                line1.getCell(1).setColSpan(grid.getMasterLine().getFields().size() - 1);

                // Runs per output line and hides the remark row when Remark_ is empty, so records
                // without remarks show as a single row.
                grid.setBeforeOutput((line) -> {
                    line.setVisible(!Utils.isEmpty(line.dataSet().getString("Remark_")));
                });
            }
            
            // 读取提示信息
            String msg = jspPage.getValue(buff, "msg");
            // A non-empty msg is shown and then blanked in the buffer, so a message left by delete
            // appears once and not on later visits.
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Shows an empty entry form and saves it when posted back with opera=append. The page stays on
     * itself after a save so several records can be entered in a row.
     */
    public IPage append() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();

        header.setPageTitle("增加员工社会关系");

        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine("增加员工社会关系，请依实际情况填写");

        // 特别注意：如果有提示需求，每个页面均需加入此语句，且每一把钥匙均需要不同的区分值
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmFamilys")) {

            UIFormVertical form = jspPage.createForm();
            form.setAction("FrmFamilys.append");
            form.setId("append");

            UIFooter footer = jspPage.getFooter();
            // The 'append' passed to submitForm is the same word the opera check below looks for.
            footer.addButton("保存", String.format("javascript:submitForm('%s','append')", form.getId()));

            AbstractField Code = new StringField(form, "员工代码", "Code_");
            Code.setDialog(DialogConfig.showstaffSupDialog()).setPlaceholder("请点击获取员工代码").setReadonly(true);

            StringField fdName = new StringField(form, "关系人姓名", "Name_");
            fdName.setRequired(true).setShowStar(true);
            StringField fdRelation = new StringField(form, "关系", "Relation_");
            fdRelation.setRequired(true).setShowStar(true);
            StringField fdAge = new StringField(form, "年龄", "Age_");
            // Age, duty and title are marked required but show no star. Only name and relation
            // carry the visible marker.
            fdAge.setRequired(true);

            OptionField Gender = new OptionField(form, "性别", "Gender_");
            Gender.put("0", "未知");
            Gender.put("1", "男");
            Gender.put("2", "女");

            StringField fdDuty = new StringField(form, "职业", "Duty_");
            fdDuty.setRequired(true);
            StringField fdTechName = new StringField(form, "职称", "TechName_");
            fdTechName.setRequired(true);

            TextAreaField fdRemark = new TextAreaField(form, "备注", "Remark_");

            // readAll fills form.current() from the request on every visit. The service is called
            // only on a real submit, not on the first load.
            form.readAll();
            String submit = getRequest().getParameter("opera");
            if (submit != null && "append".equals(submit)) {
                DataRow headIn = form.current();
                ServiceSign svr = HrServices.SvrFamilys.append.callLocal(this, headIn);
                // On failure the page returns with the posted values still in the form, so the
                // user can correct them without retyping.
                if (svr.isFail()) {
                    jspPage.setMessage(svr.dataOut().message());
                    return jspPage;
                }
                // Clearing the row after a successful append leaves the form blank for the next
                // entry instead of showing the saved values.
                form.current().clear();
                jspPage.setMessage("添加成功，您可以继续添加或返回！");
            }
        }

        return jspPage;
    }

    /**
     * Loads one record by uid, shows it with its audit details, and saves changes when posted back
     * with opera=modify.
     */
    public IPage modify() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("修改");

        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp section1 = new UISheetHelp(toolbar);
        section1.addLine("修改员工社会关系，请依实际情况填写！");

        // 特别注意：如果有提示需求，每个页面均需加入此语句，且每一把钥匙均需要不同的区分值
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmFamilys")) {
            String uid = jspPage.getValue(buff, "uid");

            DataRow headIn1 = new DataRow();
            headIn1.setValue("UID_", uid);
            // The same search service used by execute is called with only UID_ set, and its
            // current row becomes the record shown here. A failure stops before any form is built.
            ServiceSign svr1 = HrServices.SvrFamilys.search.callLocal(this, headIn1);
            if (svr1.isFail()) {
                jspPage.setMessage(svr1.dataOut().message());
                return jspPage;
            }
            DataSet dataOut = svr1.dataOut();
            // Creator and last updater are shown as links to their user pages, built from the user
            // code and name columns the search returns.
            section1.addLine("建档人员：<a href=\"UserInfo?code=%s\">%s</a>", dataOut.getString("AppUser_"),
                    dataOut.getString("AppName"));
            section1.addLine("建档时间：" + dataOut.getString("AppDate_"));
            section1.addLine("更新人员：<a href=\"UserInfo?code=%s\">%s</a>", dataOut.getString("UpdateUser_"),
                    dataOut.getString("UpdateName"));
            section1.addLine("更新时间：" + dataOut.getString("UpdateDate_"));

            UIFormVertical form = jspPage.createForm();
            form.setAction("FrmFamilys.modify");
            // The loaded record is bound first, and readAll below then lays any posted values over
            // it. A plain visit therefore shows stored data, and a submit shows what the user
            // typed.
            form.setRecord(dataOut.current());

            UIFooter footer = jspPage.getFooter();
            footer.addButton("保存", String.format("javascript:submitForm('%s','modify')", form.getId()));

            // The delete link passes uid in the query string, and delete reads it from there.
            footer.addButton("删除", String.format("FrmFamilys.delete?uid=%s", uid));

            AbstractField Code = new StringField(form, "员工代码", "Code_");
            Code.setDialog(DialogConfig.showstaffSupDialog()).setPlaceholder("请点击获取员工代码").setReadonly(true);

            StringField fdName = new StringField(form, "关系人姓名", "Name_");
            fdName.setRequired(true).setShowStar(true);
            StringField fdRelation = new StringField(form, "关系", "Relation_");
            fdRelation.setRequired(true).setShowStar(true);
            StringField fdAge = new StringField(form, "年龄", "Age_");
            fdAge.setRequired(true);

            OptionField Gender = new OptionField(form, "性别", "Gender_");
            Gender.put("0", "未知");
            Gender.put("1", "男");
            Gender.put("2", "女");

            StringField fdDuty = new StringField(form, "职业", "Duty_");
            fdDuty.setRequired(true);
            StringField fdTechName = new StringField(form, "职称", "TechName_");
            fdTechName.setRequired(true);

            TextAreaField fdRemark = new TextAreaField(form, "备注", "Remark_");

            form.readAll();
            String submit = getRequest().getParameter("opera");
            if (submit != null && "modify".equals(submit)) {
                DataRow headIn = new DataRow();
                headIn.copyValues(form.current());
                // The form has no UID_ field, so the key is copied into the outgoing row by hand.
                // Without it the service could not tell which record to update.
                headIn.setValue("UID_", uid);
                ServiceSign svr2 = HrServices.SvrFamilys.modify.callLocal(this, headIn);
                if (svr2.isFail()) {
                    jspPage.setMessage(svr2.dataOut().message());
                    return jspPage;
                }
                jspPage.setMessage("修改成功！");
            }

            // 读取提示信息
            String msg = jspPage.getValue(buff, "msg");
            // Shows the message delete leaves when it fails and redirects back here, then clears
            // it so it is shown only once.
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }

        }
        return jspPage;
    }

    public IPage delete() {
        // On success the message goes to the "FrmFamilys" buffer that execute() reads at its end,
        // so the list page shows it once after the redirect. On failure it goes to the same buffer,
        // which modify also reads, and the user is sent back to modify with the same uid.
        try (MemoryBuffer buff1 = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmFamilys");
                MemoryBuffer buff2 = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmFamilys.modify")) {
            // uid comes only from the request parameter that modify puts in the delete link.
            String uid = getRequest().getParameter("uid");

            DataRow headIn = new DataRow();
            headIn.setValue("UID_", uid);
            ServiceSign svr = HrServices.SvrFamilys.delete.callLocal(this, headIn);
            if (svr.isFail()) {
                buff1.setValue("msg", svr.dataOut().message());
                return new RedirectPage(this, String.format("FrmFamilys.modify?uid=%s", uid));
            }
            buff1.setValue("msg", "删除成功");
            return new RedirectPage(this, "FrmFamilys");
        }
    }

    @Override
    public String _call(String funcCode) throws Exception {
        return super.callDefault(funcCode);
    }
}

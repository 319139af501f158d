/*
 * Serves a list page plus add and edit pages for salary deduction/supplement items, and each one
 * calls the matching HrServices.SvrSalaryDeduct operation in-process. execute reads a search row
 * and calls search, then renders the results as phone chunks or a desktop grid with one edit link
 * per row. append and modify each show a form and also handle its own post when the request's
 * opera parameter names them. execute and modify open the same MemoryBuffer, keyed by user code
 * and class name, and pass a one-time "msg" through it across modify's redirect.
 */
package site.obvoro.hr.salary.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.LastModified;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiBlock3201;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.ssr.grid.SsrGridStyleDefault;
import cn.cerc.ui.ssr.grid.VuiGrid;
import cn.jiguang.common.utils.StringUtils;

import java.util.List;

import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.BufferType;
import site.obvoro.common.hr.HrServices;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.parts.UIFooter;
import site.obvoro.common.ui.parts.UIFormVertical;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.common.ui.parts.UISheetHelp;
import site.obvoro.common.ui.parts.UIToolbar;

@LastModified(name = "张三", date = "2023-09-11")
@Webform(module = "McSalary", name = "扣补项目设置", group = MenuGroupEnum.基本设置)
@Description("维护扣补项目信息，可进行查询、新增、修改、删除操作")
@Permission("hr.data.set")
@Component
@Scope("prototype")
public class FrmSalaryDeduct extends CustomForm {

    @Override
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        UIToolbar toolBar = jspPage.getToolBar();
        UISheetHelp section = new UISheetHelp(toolBar);
        section.addLine("内容链接可以对扣补项目代码的名称、备注进行修改以及删除操作。");

        UIFooter footer = jspPage.getFooter();
        footer.addButton("增加", "FrmSalaryDeduct.append");

        // Opened with try-with-resources so the buffer is closed on every return path, including
        // the early return on search failure.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), FrmSalaryDeduct.class.getSimpleName())) {
            VuiForm search = new VuiForm(jspPage.getContent());
            search.buffer(buff).dataRow(new DataRow()).strict(false);
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            var formStyle = search.defaultStyle();
            search.addBlock(formStyle.getSearchTextButton().field("SearchText_").autofocus(true));
            search.addBlock(formStyle.getString("使用状态", "Used_")
                    .toMap("", "全部")
                    .toMap("0", "未使用")
                    .toMap("1", "使用中")
                    .toMap("2", "已停用"));
            // Set before loadConfig and readAll, so a submitted Used_ value replaces this default
            // of 1 (in use).
            search.dataRow().setValue("Used_", 1);

            search.loadConfig(this);
            search.readAll(getRequest(), "submit");
            // Runs the search service locally with the filled search row; on failure its message
            // is shown and the page returns with no list.
            ServiceSign callLocal = HrServices.SvrSalaryDeduct.search.callLocal(this, search.dataRow());
            if (callLocal.isFail()) {
                jspPage.setMessage(callLocal.dataOut().message());
                return jspPage;
            }
            DataSet dataOut = callLocal.dataOut();

            // Phone clients get stacked chunk blocks per record; everything else gets the
            // configurable grid.
            if (getClient().isPhone()) {
                var chunk = new VuiChunk(jspPage.getContent());
                chunk.dataSet(dataOut);
                var style = chunk.defaultStyle();

                VuiBlock310101 block11 = new VuiBlock310101(chunk);
                block11.slot0(style.getIt());
                block11.slot1(style.getString2("项目名称", "Name_").hideTitle(true));
                // The lambda reads Code_ from dataOut when it is invoked, not when it is defined,
                // so each link carries the code of whichever row is current at that moment.
                block11.slot2(style.getOpera(() -> {
                    var url = new UrlRecord();
                    url.setSite("FrmSalaryDeduct.modify");
                    url.putParam("code", dataOut.getString("Code_"));
                    return url.getUrl();
                }));

                VuiBlock3201 block2 = new VuiBlock3201(chunk);
                block2.slot0(style.getString2("序号", "It_"));
                block2.slot1(style.getString2("项目代码", "Code_"));
                // Used_ is numeric, and its labels follow list order: 0 is unused, 1 in use, 2
                // stopped, matching the search options.
                block2.slot2(style.getNumber("使用状态", "Used_").toList(new String[]{"未使用", "使用中", "已停用"}));

                VuiBlock1101 block3 = new VuiBlock1101(chunk);
                block3.slot0(style.getRowString2("备注", "Remark_"));

            } else {
                var grid = new VuiGrid(jspPage.getContent());
                grid.dataSet(dataOut);
                grid.templateId(this.getClass().getSimpleName() + "_execute_grid");
                var style = grid.defaultStyle();
                grid.addBlock(style.getIt());
                grid.addBlock(style.getString("序号", "It_", 2));
                grid.addBlock(style.getString("项目代码", "Code_", 5));
                grid.addBlock(style.getString("项目名称", "Name_", 5));
                grid.addBlock(style.getNumber("使用状态", "Used_", 4).toList(List.of("未使用", "使用中", "已停用")));
                grid.addBlock(style.getString("备注", "Remark_", 8));
                // Same edit-link rule as the phone view: the URL is built from the current row's
                // Code_ when the callback runs.
                grid.addBlock(style.getOpera(2)).onCallback("url",() -> {
                    var url = new UrlRecord();
                    url.setSite("FrmSalaryDeduct.modify");
                    url.putParam("code", dataOut.getString("Code_"));
                    return url.getUrl();
                }).display(0);

                grid.loadConfig(this);
            }

            // 提示
            String msg = jspPage.getValue(buff, "msg");
            // Shows a message that modify left in the buffer, then blanks it so the message
            // appears only once.
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }

        return jspPage;
    }

    /**
     * 增加
     */
    public IPage append() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("增加");

        UIToolbar toolBar = jspPage.getToolBar();
        UISheetHelp section = new UISheetHelp(toolBar);
        section.addLine("新增页面");

        UIFormVertical form = jspPage.createForm();
        form.setAction("FrmSalaryDeduct.append");

        UIFooter footer = jspPage.getFooter();
        // The 'append' argument is the value the opera check below compares against.
        footer.addButton("保存", String.format("javascript:submitForm('%s','append')", form.getId()));

        StringField fdName = new StringField(form, "项目名称", "Name_");
        fdName.setAutofocus(true).setRequired(true).setPlaceholder("不允许为空");
        new StringField(form, "备注", "Remark_");

        // Fills the fields from the request, so on a plain visit the name is empty but nothing is
        // saved, because opera is absent.
        form.readAll();
        String name = fdName.getString();


        String submit = getRequest().getParameter("opera");
        if (submit != null && "append".equals(submit)) {
            // 项目名称不允许为空
            if (StringUtils.isEmpty(name)) {
                jspPage.setMessage("项目名称不允许为空!");
                return jspPage;
            }

            // Sends the form's current row, which holds Name_ and Remark_ as read above.
            ServiceSign callLocal = HrServices.SvrSalaryDeduct.append.callLocal(this, form.current());
            if (callLocal.isFail()) {
                jspPage.setMessage(callLocal.dataOut().message());
                return jspPage;
            }

            // Stays on this page after a successful save and reports the name that was added.
            jspPage.setMessage(String.format("%s 添加成功", name));
        }

        return jspPage;
    }

    /**
     * 修改
     */
    public IPage modify() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("修改");

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), FrmSalaryDeduct.class.getSimpleName())) {
            // 加载clipboard复制文件
            jspPage.addScriptFile("js/clipboard.min.js");
            // The redirect after saving carries no code parameter, so this lookup is given the
            // buffer to fall back on.
            String code = jspPage.getValue(buff, "code");
            ServiceSign callLocal = HrServices.SvrSalaryDeduct.download.callLocal(this, DataRow.of("Code_", code));
            if (callLocal.isFail()) {
                jspPage.setMessage(callLocal.dataOut().message());
                return jspPage;
            }
            DataSet dataOut = callLocal.dataOut();

            // An empty result means no item has this code, so the form is not built.
            if (dataOut.eof()) {
                jspPage.setMessage("该扣补项目不存在！");
                return jspPage;
            }

            UIToolbar toolBar = jspPage.getToolBar();
            UISheetHelp section = new UISheetHelp(toolBar);
            section.addLine("点击生成公式输入框即可复制。");
            section.addLine(String.format("更新人员 %s %s", dataOut.getValue("UpdateUser_"), dataOut.getValue("UpdateDate_")));
            section.addLine(String.format("建档人员 %s %s", dataOut.getValue("AppUser_"), dataOut.getValue("AppDate_")));

            UIFormVertical form = jspPage.createForm();
            form.setAction("FrmSalaryDeduct.modify");
            // Binds the loaded record to the form, so the fields show the stored values.
            form.setRecord(dataOut.current());

            new StringField(form, "序号", "It_");
            StringField fdCode = new StringField(form, "项目代码", "Code_");
            fdCode.setReadonly(true);
            StringField fdName = new StringField(form, "项目名称", "Name_");
            OptionField fdUsed = new OptionField(form, "使用状态", "Used_");
            fdUsed.put("0", "未使用");
            fdUsed.put("1", "使用中");
            fdUsed.put("2", "已停用");
            StringField fdFunction = new StringField(form, "生成公式", "Function_");
            fdFunction.setReadonly(true);
            // Builds the formula text from the code; for example, code X1 gives "adjust(me(),
            // X1)". It is written into the record so the read-only field displays it, and clicking
            // it copies it using the clipboard script loaded above.
            String function = String.format("adjust(me(), %s)", code);
            form.current().setValue(fdFunction.getField(), function);
            fdFunction.setOnclick("javascript:copyText($(this).val())");

            new StringField(form, "备注", "Remark_");

            UIFooter footer = jspPage.getFooter();
            footer.addButton("保存", String.format("javascript:submitForm('%s','modify')", form.getId()));

            // Runs after setRecord, so posted values override the loaded ones in the same row.
            form.readAll();
            String name = fdName.getString();
            buff.setValue("name", name);

            String submit = getRequest().getParameter("opera");
            // A successful save writes the message into the buffer and redirects, so a browser
            // refresh does not resubmit the form; the message block below shows it on the next
            // load.
            if (submit != null && "modify".equals(submit)) {
                // 项目名称不允许为空
                if (StringUtils.isEmpty(name)) {
                    jspPage.setMessage("项目名称不允许为空！");
                    return jspPage;
                }

                // The row sent also carries It_, Code_, Used_, Remark_ and the generated Function_
                // value.
                ServiceSign callLocal2 = HrServices.SvrSalaryDeduct.modify.callLocal(this, form.current());
                if (callLocal2.isFail()) {
                    jspPage.setMessage(callLocal2.dataOut().message());
                    return jspPage;
                }

                buff.setValue("msg", String.format("%s 修改成功", name));
                return new RedirectPage(this, "FrmSalaryDeduct.modify");
            }

            // 提示
            String msg = jspPage.getValue(buff, "msg");
            // Shows the pending message once and then blanks it, so later loads of the page do not
            // repeat it.
            if (!Utils.isEmpty(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }

        return jspPage;
    }

    /**
     * Dispatches the named event through the base class's default handling.
     */
    public String _call(String eventName) throws Exception {
        return super.callDefault(eventName);
    }

}

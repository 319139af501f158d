/*
 * Serves the employee attachment pages: a searchable list, a form that uploads a new attachment, a
 * form that edits one attachment, and actions that store, replace or remove a file together with
 * its record. The page methods execute, append and modify build the UI, and execute and modify
 * load rows through the SvrAttachment search service. The action methods uploadsImg, modifyImg,
 * deleteImage and delete read the request, upload or delete the file through MongoOSS, call the
 * matching SvrAttachment service and redirect to a page. Actions and pages share per-user
 * MemoryBuffer entries named FrmAttachment, FrmAttachment.append and FrmAttachment.modify. An
 * action writes msg into the buffer of the page it redirects to, and that page shows the message
 * once and then clears it. When the file of an existing attachment is deleted, its address comes
 * from the attachment record through getStoredFileUrl.
 */
package site.obvoro.hr.person.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mongo.MongoOSS;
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
import cn.cerc.ui.fields.ButtonField;
import cn.cerc.ui.fields.CodeNameField;
import cn.cerc.ui.fields.OptionField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.fields.UploadField;
import cn.cerc.ui.ssr.block.SsrBlockStyleDefault;
import cn.cerc.ui.ssr.block.VuiBlock1101;
import cn.cerc.ui.ssr.block.VuiBlock2101;
import cn.cerc.ui.ssr.block.VuiBlock310101;
import cn.cerc.ui.ssr.block.VuiChunk;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.ssr.grid.SsrGridStyleDefault;
import cn.cerc.ui.ssr.grid.VuiGrid;
import cn.cerc.ui.vcl.ext.UIGroupBox;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.BufferType;
import site.obvoro.common.core.DialogConfig;
import site.obvoro.common.core.ObvoroOss;
import site.obvoro.common.hr.HrServices;
import site.obvoro.common.style.SsrGridStyleCommon;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.Vine012Upload;
import site.obvoro.common.ui.other.UIImageList;
import site.obvoro.common.ui.other.UploadView;
import site.obvoro.common.ui.parts.UIFooter;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.common.ui.parts.UISheetHelp;
import site.obvoro.common.ui.parts.UISheetUrl;
import site.obvoro.common.ui.parts.UIToolbar;
import site.obvoro.common.ui.style.SsrChunkStyleCommon;

/**
 * Spring builds this component with prototype scope, so each lookup from the container yields a
 * fresh form object instead of one shared instance.
 */
@Webform(module = "hr", name = "员工档案附件管理", group = MenuGroupEnum.日常操作)
@Description("管理员工档案附件资料，可进行查询、新增、修改、删除操作")
@Permission("hr.other.manage")
@Component
@Scope("prototype")
@LastModified(name = "张三", date = "2024-04-08")
@SuppressWarnings("all")
public class FrmAttachment extends CustomForm {

    /**
     * Builds the list page in three steps: read the search fields, call the search service with
     * them, then render the rows as cards on a phone or as a grid elsewhere. Messages left by
     * delete() in the FrmAttachment buffer are shown at the end.
     */
    public IPage execute() {
        var jspPage = new UICustomPage(this);
        // Uses the same buffer key that delete() writes its result message to, which is how that
        // message reaches this page after the redirect.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "FrmAttachment")) {
            var search = new VuiForm(jspPage.getContent());
            search.buffer(buff);
            search.action(this.getClass().getSimpleName());

            // 下拉框查询栏位
            var searchCurrent = new DataRow();
            search.dataRow(searchCurrent);
            search.strict(false);

            // 只构造栏位数据
            var searchStyle = search.defaultStyle();
            search.addBlock(searchStyle.getSearchTextButton()
                    .field("SearchText_")
                    .autofocus(true)
            );

            // A phone keeps the employee-code filter hidden by default and uses the plain search
            // template; any other client shows the filter and switches to the _pc template.
            int display = ViewDisplay.默认隐藏.ordinal();
            // 根据手机和电脑端的要求设置显示 
            search.templateId(this.getClass().getSimpleName() + "_execute_search");
            if (!isPhone()) {
                display = ViewDisplay.选择显示.ordinal();
                search.templateId(this.getClass().getSimpleName() + "_execute_search_pc");
            }
            // SupCode_ is filled through the staff dialog; the service below receives it under the
            // name HCode_.
            search.addBlock(searchStyle.getCodeName("员工代码", "SupCode_",
                    new String[]{DialogConfig.showstaffSupDialog()})
                    .placeholder("请点击获取员工代码")
            ).display(display);

            search.loadConfig(this);
            search.readAll(getRequest(), "submit", "search");

            var footer = jspPage.getFooter();
            footer.addButton("附件新增", "FrmAttachment.append");

            // 调用后台服务 
            DataRow headIn = new DataRow();
            // Both filters are passed through exactly as read, empty values included, and the
            // search service decides how an empty filter is treated.
            headIn.setValue("SearchText_", search.dataRow().getString("SearchText_"));
            headIn.setValue("HCode_", search.dataRow().getString("SupCode_"));
            var svr = HrServices.SvrAttachment.search.callLocal(this, headIn);
            // On failure the page returns at once with only the service message, so neither the
            // toolbar help nor a buffered msg is added.
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
                return jspPage;
            }

            var dataOut = svr.dataOut();
            if (!dataOut.eof()) {

                // Phones get stacked chunk cards and all other clients get a grid; both are built
                // from the same dataOut.
                if (getClient().isPhone()) {
                    var chunk = new VuiChunk(jspPage.getContent());
                    chunk.dataSet(dataOut);

                    var blockStyle = chunk.defaultStyle();
                    var commonChunkStyle = new SsrChunkStyleCommon();

                    var block1 = new VuiBlock310101(chunk);
                    block1.slot0(blockStyle.getIt());
                    block1.slot1(blockStyle.getRowString2("员工姓名", "Name_"));
                    // The lambda reads UID_ from dataOut's current record when it is invoked, so
                    // each card links to the modify page of its own attachment.
                    block1.slot2(blockStyle.getOpera(() -> {
                        UrlRecord url = new UrlRecord();
                        url.setSite("FrmAttachment.modify");
                        url.putParam("uid", dataOut.getString("UID_"));
                        return url.getUrl();
                    }));

                    var block2 = new VuiBlock2101(chunk);
                    block2.slot0(blockStyle.getRowString2("员工代码", "HCode_"));
                    // The label is computed from FileType_, not read from WorkStatus_. For
                    // example, FileType_ 2 gives 证明, and any code other than 1, 2 or 3 (for
                    // instance 4 or 0) gives 其他.
                    block2.slot1(commonChunkStyle.getCustomRowString("证件类型", "WorkStatus_", () -> {
                        // 判断文件类型
                        if (dataOut.getInt("FileType_") == 1) {
                            return "证件";
                        } else {
                            if (dataOut.getInt("FileType_") == 2) {
                                return "证明";
                            } else if (dataOut.getInt("FileType_") == 3) {
                                return "合同";
                            } else {
                                return "其他";
                            }
                        }
                    }));

                    var block3 = new VuiBlock1101(chunk);
                    block3.slot0(blockStyle.getRowString2("建档日期", "AppDate_"));
                } else {
                    var grid = new VuiGrid(jspPage.getContent());
                    grid.dataSet(dataOut);
                    grid.templateId(this.getClass().getSimpleName() + "_execute_grid");

                    var gridStyle = grid.defaultStyle();
                    var commonGridStyle = new SsrGridStyleCommon();

                    grid.addBlock(gridStyle.getIt());
                    grid.addBlock(gridStyle.getString("员工代码", "HCode_", 4));
                    grid.addBlock(gridStyle.getString("员工姓名", "Name_", 4));
                    grid.addBlock(gridStyle.getString("文件名称", "FileName_", 8));
                    grid.addBlock(gridStyle.getString("建档日期", "AppDate_", 8));
                    // Uses the same FileType_ mapping as the phone card: 1 gives 证件, 2 gives 证明, 3
                    // gives 合同, and every other value gives 其他.
                    grid.addBlock(commonGridStyle.getCustomString("证件类型", "WorkStatus_", () -> {
                        if (dataOut.getInt("FileType_") == 1) {
                            return "证件";
                        } else {
                            if (dataOut.getInt("FileType_") == 2) {
                                return "证明";
                            } else if (dataOut.getInt("FileType_") == 3) {
                                return "合同";
                            } else {
                                return "其他";
                            }
                        }
                    }, 4));
                    // The operation column links each row to FrmAttachment.modify with that row's
                    // UID_ as the uid parameter.
                    grid.addBlock(gridStyle.getOpera(2)).onCallback("url", () -> {
                        UrlRecord url = new UrlRecord();
                        url.setSite("FrmAttachment.modify");
                        url.putParam("uid", dataOut.getString("UID_"));
                        return url.getUrl();
                    }).display(0);

                    grid.loadConfig(this);
                }
            } else {
                // The "nothing found" message appears only when the request carries submit, so
                // opening the page without searching shows an empty list and no warning.
                if (getRequest().getParameter("submit") != null)
                    jspPage.setMessage("没有找到符合条件的数据，请重新查询！");
            }

            var toolbar = jspPage.getToolBar(this);
            var helpSection = new UISheetHelp(toolbar);
            helpSection.addLine("附件管理");

            // Shows a message left in the buffer, then blanks it so the message appears only on
            // the first render after the redirect.
            var msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }

        }
        return jspPage;
    }


    /**
     * Renders the upload form, which posts to uploadsImg. When the request carries both code and
     * name, the employee code field starts filled with them.
     */
    public IPage append() throws Exception {
        var jspPage = new Vine012Upload(this);
        var header = jspPage.getHeader();
        var toolbar = jspPage.getToolBar(this);
        header.setPageTitle("增加附件");

        var section = new UISheetHelp(toolbar);
        section.addLine("温馨提示：图片大小建议在500K左右！");

        String code = this.getRequest().getParameter("code");
        String name = this.getRequest().getParameter("name");

        // uploadsImg writes its error messages to this same buffer key before redirecting here, so
        // they appear under this form.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmAttachment.append")) {
            var upload = jspPage.createUploadView(buff);
            upload.setAction("FrmAttachment.uploadsImg");

            var fdCode = new CodeNameField(upload, "员工代码", "SupCode_");
            fdCode.setDialog(DialogConfig.showstaffSupDialog())
                    .setPlaceholder("请点击获取员工代码")
                    .setReadonly(true);

            // Both values must be present to prefill; with only one of them the field stays empty
            // and the user must pick through the dialog.
            if (!Utils.isEmpty(code) && !Utils.isEmpty(name)) {
                upload.current().setValue(fdCode.getField(), code);
                upload.current().setValue(fdCode.getNameField(), name);
            }
            // uploadsImg does not check the part name otherFile; it treats any non-form part with
            // bytes as the uploaded file.
            new UploadField(upload, "选择文件", "otherFile");

            // These codes match the FileType_ mapping used by the list in execute, where 4 shows
            // as 其他.
            var fdFileType = new OptionField(upload, "文件类型", "FileType_");
            fdFileType.put("1", "证件");
            fdFileType.put("2", "证明");
            fdFileType.put("3", "合同");
            fdFileType.put("4", "其他");

            new StringField(upload, "描述信息", "Describe_");

            new ButtonField(upload.getButtons(), "确认上传", "submit", "upload");

            var msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }

        }

        return jspPage;
    }


    /**
     * Handles the multipart post from append. It validates the upload, stores the file under a
     * per-company, per-employee key, registers the record through SvrAttachment.append and then
     * redirects to the modify page of the new record. Every failure path redirects back to append
     * with a message.
     */
    public IPage uploadsImg() throws Exception {
        // Opens two buffers because the method redirects to either page: errors go to the append
        // buffer and the success message goes to the modify buffer.
        try (MemoryBuffer appendBuff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "FrmAttachment.append");
             MemoryBuffer modifyBuff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                     "FrmAttachment.modify")) {

            String fileName = "";
            String url = "";

            // These request-parameter values are only defaults; the multipart loop below
            // overwrites each one when a form field with the same name appears.
            String hCode = getRequest().getParameter("SupCode_");
            String fileType = getRequest().getParameter("FileType_");
            String describe = getRequest().getParameter("Describe_");

            // 初始化对象
            DiskFileItemFactory factory = new DiskFileItemFactory();
            // 设置分块缓存大小
            factory.setSizeThreshold(5 * 1024);

            // parseRequest reads the request body; everything sent by the form after this point is
            // taken from uploadFiles.
            ServletFileUpload upload = new ServletFileUpload(factory);
            List<FileItem> uploadFiles = upload.parseRequest(getRequest());

            String uploadPath = getRequest().getServletContext().getRealPath("uploads");

            String filePath = uploadPath + "\\";
            if (!new File(filePath).isDirectory()) {
                new File(filePath).mkdirs();
            }

            // 检测文件是否有上传的
            int total = 0;
            // Plain form fields have no file name, so total counts only the file parts where a
            // file was chosen. The fileName variable is reused here and set again later.
            for (FileItem fileItem : uploadFiles) {
                fileName = fileItem.getName();
                if (!(fileName == null || "".equals(fileName))) {
                    total += 1;
                }
            }

            // Nothing has been stored yet, so returning here needs no cleanup.
            if (total == 0) {
                appendBuff.setValue("msg", "请选择需要上传的文件");
                return new RedirectPage(this, "FrmAttachment.append");
            }

            for (int i = 0; i < uploadFiles.size(); i++) {
                FileItem fileItem = uploadFiles.get(i);
                // 如果是文件
                if (!fileItem.isFormField()) {
                    // A chosen file with zero bytes is skipped, so url stays empty and the url
                    // check below rejects the request.
                    if (fileItem.getSize() > 0) {
                        fileName = fileItem.getName().toLowerCase();
                        // The key is built from the hCode held when this part is reached, so a
                        // SupCode_ field that comes after the file part does not change the key.
                        // Example: company C1, hCode E01 and GUID abc give C1/hr/E01/abc.jpg. The
                        // .jpg suffix is used whatever file type was chosen.
                        String fileKey = String.format("%s/hr/%s/%s", getCorpNo(), hCode, Utils.getGuid() + ".jpg");
                        // 图片上传Mongo
                        MongoOSS.upload(fileKey, fileItem.getInputStream(), null);
                        // When several file parts carry data, url and fileName end up holding the
                        // last one stored.
                        url = String.format("%s/%s", ObvoroOss.host(), fileKey);
                    }
                } else {
                    // 如果是字段信息
                    if ("SupCode_".equals(fileItem.getFieldName()))
                        hCode = new String(fileItem.getString().getBytes(StandardCharsets.ISO_8859_1),
                                StandardCharsets.UTF_8);
                    if ("FileType_".equals(fileItem.getFieldName()))
                        fileType = new String(fileItem.getString().getBytes(StandardCharsets.ISO_8859_1),
                                StandardCharsets.UTF_8);
                    if ("Describe_".equals(fileItem.getFieldName()))
                        describe = new String(fileItem.getString().getBytes(StandardCharsets.ISO_8859_1),
                                StandardCharsets.UTF_8);
                }
            }

            // 调用后台服务
            if (hCode == null || "".equals(hCode)) {
                // A file may already be stored by this point, so its address is passed to
                // MongoOSS.delete before the error redirect.
                if (!Utils.isEmpty(url))
                    MongoOSS.delete(url);
                appendBuff.setValue("msg", String.format("员工代码不能为空！"));
                return new RedirectPage(this, "FrmAttachment.append");
            }
            // This is reached when file parts had names but none had bytes; nothing was uploaded.
            if (Utils.isEmpty(url)) {
                appendBuff.setValue("msg", String.format("图片地址不能为空！"));
                return new RedirectPage(this, "FrmAttachment.append");
            }

            // The service receives the stored address and the lower-cased original file name.
            // fileType and describe may be null when the form did not send them.
            DataRow headIn = new DataRow();
            headIn.setValue("FileUrl_", url);
            headIn.setValue("FileName_", fileName);
            headIn.setValue("HCode_", hCode);
            headIn.setValue("FileType_", fileType);
            headIn.setValue("Describe_", describe);

            var svr = HrServices.SvrAttachment.append.callLocal(this, headIn);
            // On failure, MongoOSS.delete is called with the new address before the redirect,
            // because no record refers to that upload.
            if (svr.isFail()) {
                MongoOSS.delete(url);
                appendBuff.setValue("msg", svr.dataOut().message());
                return new RedirectPage(this, "FrmAttachment.append");
            }

            //成功
            modifyBuff.setValue("msg", "附件新增成功");
            // The new record's UID_ is read from the head of the service output and passed as uid,
            // which modify uses to load the record.
            return new RedirectPage(this, "FrmAttachment.modify?uid=" + svr.dataOut().head().getString("UID_"));
        }
    }


    /**
     * Handles the multipart post from modify. With a new file it stores that file, deletes the old
     * one and clears its record image, then saves the type, description and file fields through
     * SvrAttachment.modify. Without a new file it keeps the old address. Every path redirects to
     * the modify page of the same uid.
     */
    public IPage modifyImg() throws Exception {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "FrmAttachment.modify")) {

            String fileName = "";
            String url = "";

            // Defaults from request parameters. The multipart loop overwrites them with the hidden
            // fields HCode_, UID_ and FileUrl_ that modify places in the form.
            String hCode = getRequest().getParameter("HCode_");
            String fileType = getRequest().getParameter("FileType_");
            String describe = getRequest().getParameter("Describe_");
            String uid = getRequest().getParameter("UID_");
            String fileUrl = getRequest().getParameter("FileUrl_");

            // 初始化对象
            DiskFileItemFactory factory = new DiskFileItemFactory();
            // 设置分块缓存大小
            factory.setSizeThreshold(5 * 1024);

            ServletFileUpload upload = new ServletFileUpload(factory);
            List<FileItem> uploadFiles = upload.parseRequest(getRequest());

            String uploadPath = getRequest().getServletContext().getRealPath("uploads");

            String filePath = uploadPath + "\\";
            if (!new File(filePath).isDirectory()) {
                new File(filePath).mkdirs();
            }

            for (int i = 0; i < uploadFiles.size(); i++) {
                FileItem fileItem = uploadFiles.get(i);
                // 如果是文件
                if (!fileItem.isFormField()) {
                    if (fileItem.getSize() > 0) {
                        fileName = fileItem.getName().toLowerCase();
                        // Uses the same key shape as uploadsImg, with the employee code taken from
                        // the hidden HCode_ field when that part comes before the file.
                        String fileKey = String.format("%s/hr/%s/%s", getCorpNo(), hCode, Utils.getGuid() + ".jpg");
                        // 图片上传Mongo
                        MongoOSS.upload(fileKey, fileItem.getInputStream(), null);
                        url = String.format("%s/%s", ObvoroOss.host(), fileKey);
                    }
                } else {
                    // 如果是字段信息
                    if ("HCode_".equals(fileItem.getFieldName()))
                        hCode = new String(fileItem.getString().getBytes(StandardCharsets.ISO_8859_1),
                                StandardCharsets.UTF_8);
                    if ("FileType_".equals(fileItem.getFieldName()))
                        fileType = new String(fileItem.getString().getBytes(StandardCharsets.ISO_8859_1),
                                StandardCharsets.UTF_8);
                    if ("Describe_".equals(fileItem.getFieldName()))
                        describe = new String(fileItem.getString().getBytes(StandardCharsets.ISO_8859_1),
                                StandardCharsets.UTF_8);
                    if ("UID_".equals(fileItem.getFieldName()))
                        uid = new String(fileItem.getString().getBytes(StandardCharsets.ISO_8859_1),
                                StandardCharsets.UTF_8);
                    if ("FileUrl_".equals(fileItem.getFieldName()))
                        fileUrl = new String(fileItem.getString().getBytes(StandardCharsets.ISO_8859_1),
                                StandardCharsets.UTF_8);

                }
            }

            // 原文件地址以档案中登记的为准
            fileUrl = getStoredFileUrl(uid);

            // fileUrl is null when uid is empty, the lookup fails or no record is found. Without a
            // new file that null is sent as FileUrl_; with a new file no old file is deleted.
            var headIn = new DataRow();
            // 判断是否有修改图片，如果有会删除原图片，没有的话使用原图
            if (url != "") {
                // The old file is deleted only when the record has an address. A failed
                // deleteImage call only leaves its message in the buffer; the modify call still
                // runs.
                if (fileUrl != null && !"".equals(fileUrl)) {
                    // 删除原文件
                    MongoOSS.delete(fileUrl);
                    DataRow deleteHeadIn = new DataRow();
                    deleteHeadIn.setValue("UID_", uid);
                    var deleteSvr = HrServices.SvrAttachment.deleteImage.callLocal(this, deleteHeadIn);
                    if (deleteSvr.isFail()) {
                        buff.setValue("msg", deleteSvr.dataOut().message());
                    }
                }
                headIn.setValue("FileUrl_", url);
                headIn.setValue("FileName_", fileName);
            } else {
                // FileName_ is not set on this path, so the service gets no new file name when
                // only the type or description changes.
                headIn.setValue("FileUrl_", fileUrl);
            }

            // 调用后台服务
            headIn.setValue("FileType_", fileType);
            headIn.setValue("Describe_", describe);
            headIn.setValue("UID_", uid);

            // A failure message replaces any earlier deleteImage message, because only one msg is
            // kept.
            var svr = HrServices.SvrAttachment.modify.callLocal(this, headIn);
            if (svr.isFail()) {
                buff.setValue("msg", svr.dataOut().message());
                return new RedirectPage(this, "FrmAttachment.modify?uid=" + uid);
            }

            //成功，保留删除原图失败的提示
            if (Utils.isEmpty(buff.getString("msg")))
                buff.setValue("msg", "附件信息修改成功");
            // Reached only on success; the success text was written only if no deleteImage error
            // was already waiting.
            return new RedirectPage(this, "FrmAttachment.modify?uid=" + uid);
        }
    }


    /**
     * Renders the edit form for one attachment. It loads the record by uid, fills the visible and
     * hidden fields, and adds a link that deletes the whole record. When the record has a file, it
     * also shows the file with a link that deletes only the file.
     */
    public IPage modify() {
        var jspPage = new Vine012Upload(this);

        var header = jspPage.getHeader();
        header.setPageTitle("修改附件");

        var toolbar = jspPage.getToolBar(this);
        var section = new UISheetHelp(toolbar);
        section.addLine("温馨提示：图片大小建议在500K左右！");

        var section2 = new UISheetUrl(toolbar);

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmAttachment.modify")) {
            // uid comes through the page helper with the modify buffer, which is how the ?uid=
            // that every action redirect appends reaches this page.
            String uid = jspPage.getValue(buff, "uid");

            var svr = HrServices.SvrAttachment.search.callLocal(this, DataRow.of("UID_", uid));
            // After a failure the page is still built, from an output that may have no rows, so
            // the fields can come out empty.
            if (svr.isFail()) {
                jspPage.setMessage(svr.dataOut().message());
            }

            var ds = svr.dataOut();

            var upload = jspPage.createUploadView(buff);
            upload.setAction("FrmAttachment.modifyImg");
            upload.setId("modifyImg");

            var fdName = new StringField(upload, "员工代码", "Name_");
            upload.current().setValue(fdName.getField(), ds.getString("Name_"));
            fdName.setReadonly(true);

            new UploadField(upload, "选择文件", "otherFile");

            var fdFileType = new OptionField(upload, "文件类型", "FileType_");
            fdFileType.put("1", "证件");
            fdFileType.put("2", "证明");
            fdFileType.put("3", "合同");
            fdFileType.put("4", "其他");
            upload.current().setValue(fdFileType.getField(), ds.getInt("FileType_"));

            var fdDescribe = new StringField(upload, "描述信息", "Describe_");
            upload.current().setValue(fdDescribe.getField(), ds.getString("Describe_"));

            // UID_, HCode_ and FileUrl_ are hidden but still posted with the multipart form, which
            // is where modifyImg reads them.
            var fdHidUID = new StringField(upload, "", "UID_");
            upload.current().setValue(fdHidUID.getField(), ds.getString("UID_"));
            fdHidUID.setHidden(true);

            var fdHidHCode = new StringField(upload, "", "HCode_");
            upload.current().setValue(fdHidHCode.getField(), ds.getString("HCode_"));
            fdHidHCode.setHidden(true);

            var fdFileUrl = new StringField(upload, "", "FileUrl_");
            upload.current().setValue(fdFileUrl.getField(), ds.getString("FileUrl_"));
            fdFileUrl.setHidden(true);

            upload.readAll();

            new ButtonField(upload.getButtons(), "确认修改", "submit", "upload");

            // delete() does not use the fileUrl parameter added here; it reads the file address
            // from the record by uid.
            var url = section2.addUrl();
            url.setName("删除该信息");
            // 有原图时删除链接同时带上文件地址，以便一并删除文件
            if (!"".equals(ds.getString("FileUrl_"))) {
                url.setSite(String.format("FrmAttachment.delete?uid=%s&fileUrl=%s", ds.getString("UID_"),
                        ds.getString("FileUrl_")));
            } else {
                url.setSite(String.format("FrmAttachment.delete?uid=%s", ds.getString("UID_")));
            }

            // The preview and its deleteImage link appear only when the record has a non-empty
            // FileUrl_.
            if (!"".equals(ds.getString("FileUrl_"))) {
                var group = new UIGroupBox(jspPage.getContent());
                group.setCssClass("scrollArea");

                // 展示图片和删除
                var iconFiles = new UIImageList(group, "文件");
                var deleteUrl = new UrlRecord();
                deleteUrl.setSite("FrmAttachment.deleteImage");
                deleteUrl.putParam("uid", ds.getString("UID_"));
                deleteUrl.putParam("fileUrl", ds.getString("FileUrl_"));

                iconFiles.add(ds.getString("FileUrl_"), deleteUrl.getUrl());
            }

            // 显示消息
            var msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    // 删除图片
    public IPage deleteImage() {
        // Deletes only the file of an attachment and keeps the record. It uses the modify buffer
        // because it always redirects back to the modify page of the same uid.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "FrmAttachment.modify")) {

            String uid = getRequest().getParameter("uid");
            // The address comes from the record, not from the fileUrl query parameter that modify
            // puts in the link.
            String fileUrl = getStoredFileUrl(uid);

            // 删除文件
            if (!Utils.isEmpty(fileUrl)) {
                MongoOSS.delete(fileUrl);
            }

            DataRow headIn = new DataRow();
            headIn.setValue("UID_", uid);

            // The record's image is cleared through the service even when no stored address was
            // found and no file was deleted.
            var svr = HrServices.SvrAttachment.deleteImage.callLocal(this, headIn);
            if (svr.isFail()) {
                buff.setValue("msg", svr.dataOut().message());
                return new RedirectPage(this, "FrmAttachment.modify?uid=" + uid);
            }

            //成功
            buff.setValue("msg", "文件刪除成功");
            return new RedirectPage(this, "FrmAttachment.modify?uid=" + uid);
        }
    }

    /**
     * Deletes the whole attachment: first the stored file, if the record has an address, and then
     * the record through SvrAttachment.delete. The result message goes to the FrmAttachment buffer
     * that execute shows.
     */
    public IPage delete() {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "FrmAttachment")) {

            String uid = getRequest().getParameter("uid");
            // Deletes the file before the record, so if the service call fails the record stays
            // but may point to a file that no longer exists.
            String fileUrl = getStoredFileUrl(uid);
            if (!Utils.isEmpty(fileUrl)) {
                MongoOSS.delete(fileUrl);
            }
            // 删除文件信息
            DataRow headIn = new DataRow();
            headIn.setValue("UID_", uid);

            var svr = HrServices.SvrAttachment.delete.callLocal(this, headIn);
            if (svr.isFail()) {
                buff.setValue("msg", svr.dataOut().message());
                return new RedirectPage(this, "FrmAttachment");
            }

            //成功
            buff.setValue("msg", "附件信息删除成功");
            return new RedirectPage(this, "FrmAttachment");
        }
    }

    // 取得附件档案中登记的文件地址
    private String getStoredFileUrl(String uid) {
        // Returns null in three cases: an empty uid, a failed search, or a search with no rows.
        // Callers treat null like an empty address.
        if (Utils.isEmpty(uid)) {
            return null;
        }
        var svr = HrServices.SvrAttachment.search.callLocal(this, DataRow.of("UID_", uid));
        if (svr.isFail()) {
            return null;
        }
        var ds = svr.dataOut();
        if (ds.eof()) {
            return null;
        }
        // Returns FileUrl_ of the current row, which is the first row when the search for this
        // UID_ returns more than one.
        return ds.getString("FileUrl_");
    }

    /**
     * Handles no function id itself; every funcId is passed to the base form's callDefault.
     */
    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }

}

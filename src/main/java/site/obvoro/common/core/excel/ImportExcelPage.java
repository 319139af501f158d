/*
 * Serves one form's Excel import, dispatching on the request in show(): a multipart post goes to
 * importFile(), opera=template goes to a template download, and anything else builds the start
 * page, which can first run the clear action. importFile() reads the first sheet into a DataSet
 * through read(), which uses the columns registered with addColumn. It then calls the form's
 * importBefore, importExecute for each row and importAfter, in that order. Before importAfter it
 * stores an ImportFileEntity and links each saved record's UID to it through SvrImportFile, which
 * is what the clear service later works from. menuCode and funcCode should be set before show(),
 * since they name the sheet, the file, the post target and the stored file records.
 */
package site.obvoro.common.core.excel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.FastDate;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.AbstractForm;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.page.ResultMessage;
import site.obvoro.common.core.entity.ImportFileEntity;
import site.obvoro.common.core.other.IimportExcel;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.parts.UISheetHelp;

/**
 * The Excel import page of a form that implements IimportExcel. Opened, it offers the template (the
 * columns' titles in the first row) and an upload; an uploaded .xlsx is read row by row, by the
 * titles of its first row, and each row's result is listed.
 */
public class ImportExcelPage {
    private final AbstractForm form;
    /**
     * Field code to title. The insertion order fixes the template's column order. A repeated field
     * keeps its first position but takes the newer title.
     */
    private final Map<String, String> columns = new LinkedHashMap<>();
    /**
     * Names the template's sheet and file, tags stored import records, and selects which earlier
     * files are listed.
     */
    private String menuCode = "";
    private String funcCode = "";
    /**
     * While null, the page shows no earlier files and ignores opera=clear.
     */
    private ServiceSign clearImportDataSign;

    public ImportExcelPage(AbstractForm form) {
        this.form = form;
    }

    public void setMenuCode(String menuCode) {
        this.menuCode = menuCode;
    }

    public void setFuncCode(String funcCode) {
        this.funcCode = funcCode;
    }

    /** The service that removes what one imported file added; the page then offers it per file. */
    public void setClearImportDataSign(ServiceSign clearImportDataSign) {
        this.clearImportDataSign = clearImportDataSign;
    }

    /**
     * The title is what users see in the template; the field code is what the form reads from each
     * imported DataRow. read() accepts either as a column heading.
     */
    public void addColumn(String field, String title) {
        columns.put(field, title);
    }

    /**
     * The multipart check comes first, so an upload is imported even if an opera parameter is also
     * present.
     */
    public IPage show() throws Exception {
        if (ServletFileUpload.isMultipartContent(form.getRequest()))
            return importFile();
        if ("template".equals(form.getRequest().getParameter("opera")))
            return template();
        UICustomPage page = new UICustomPage(form);
        page.getHeader().setPageTitle("从Excel导入");
        String fileId = form.getRequest().getParameter("fileId");
        // Clearing needs all three: a configured service, opera=clear and a fileId. The page then
        // shows the service's failure message or a success note above the usual content.
        if (clearImportDataSign != null && "clear".equals(form.getRequest().getParameter("opera")) && fileId != null) {
            ServiceSign svr = clearImportDataSign.callLocal(form, DataRow.of("fileId", fileId, "menuCode", menuCode));
            page.setMessage(svr.isFail() ? svr.message() : "已清除该文件导入的数据");
        }
        UISheetHelp help = new UISheetHelp(page.getToolBar(form));
        help.addLine("请先下载模板，按第一行的栏位填写数据后上传");
        help.addLine("栏位：" + HtmlWriter.escape(String.join("、", columns.values())));
        // The post and link target, e.g. menu code "A" and function code "B" give "A.B".
        String action = menuCode + "." + funcCode;
        // Files are looked up only when clearing is possible, because each listed file carries a
        // clear link; all files stored under this menu code are shown.
        List<ImportFileEntity> files = clearImportDataSign == null ? List.of()
                : EntityMany.open(form, ImportFileEntity.class, where -> where.eq("MenuCode_", menuCode)).stream().toList();
        new UIComponent(page.getContent()) {
            @Override
            public void output(HtmlWriter html) {
                // Each link carries the file's UID as fileId, which the clear branch above passes
                // to the service together with the menu code.
                for (ImportFileEntity file : files)
                    html.println("<p>%s %s（成功 %d 笔） <a href=\"%s?opera=clear&fileId=%d\">清除导入数据</a></p>",
                            HtmlWriter.escape(file.getAppDate_().toString()), HtmlWriter.escape(file.getFileName_()),
                            file.getSuccess_(), HtmlWriter.escape(action), file.getUID_());
                html.println("<p><a href=\"%s?opera=template\">下载Excel模板</a></p>", HtmlWriter.escape(action));
                html.println("<form method=\"post\" enctype=\"multipart/form-data\" action=\"%s\">", HtmlWriter.escape(action));
                html.println("<input type=\"file\" name=\"file\" accept=\".xlsx\"> <button type=\"submit\">导入</button></form>");
            }
        };
        return page;
    }

    /**
     * The workbook is built only when the returned page runs. Row 0 holds the titles in column
     * order and there are no data rows. The lambda returns null once the file has been handed to
     * ExportExcelQueue.
     */
    private IPage template() {
        return () -> {
            try (XSSFWorkbook book = new XSSFWorkbook()) {
                Row head = book.createSheet(menuCode).createRow(0);
                int i = 0;
                for (String title : columns.values())
                    head.createCell(i++).setCellValue(title);
                ExportExcelQueue.writeFile(form, menuCode + ".xlsx", book);
            }
            return null;
        };
    }

    private IPage importFile() throws Exception {
        UICustomPage page = new UICustomPage(form);
        page.getHeader().setPageTitle("从Excel导入");
        FileItem file = null;
        // Form fields and empty file inputs are skipped; if several files arrive, the last one is
        // used.
        for (FileItem item : new ServletFileUpload(new DiskFileItemFactory()).parseRequest(form.getRequest()))
            if (!item.isFormField() && item.getSize() > 0)
                file = item;
        // Nothing is read or stored when no non-empty file was sent.
        if (file == null)
            return page.setMessage("请选择需要导入的Excel文件！");
        DataSet rows = new DataSet();
        // WorkbookFactory detects the format from the content, and only the first sheet is read.
        try (InputStream in = file.getInputStream(); Workbook book = WorkbookFactory.create(in)) {
            read(book.getSheetAt(0), rows);
        }
        // The form must implement IimportExcel, otherwise this cast throws ClassCastException.
        IimportExcel importer = (IimportExcel) form;
        importer.importBefore(form);
        List<String> results = new ArrayList<>();
        List<Integer> uids = new ArrayList<>();
        // Results keep the order of the rows read, and only rows whose result is ok add a UID.
        for (DataRow row : rows) {
            ImportResult result = importer.importExecute(form, row);
            results.add(result.getMessage());
            if (result.isOk())
                uids.add(result.getUid());
        }
        String fileName = file.getName();
        // The file record is stored after all rows are processed, so Total_ counts rows read and
        // Success_ counts ok results; e.g. 10 rows with 7 ok give 10 and 7.
        ImportFileEntity fileEntity = EntityMany.open(form, ImportFileEntity.class).insert(item -> {
            item.setMenuCode_(menuCode);
            item.setFuncCode_(funcCode);
            item.setFileName_(fileName);
            item.setTotal_(rows.size());
            item.setSuccess_(uids.size());
        });
        // Every UID is linked to the new file's UID, which lets the clear service find exactly
        // what this upload created.
        for (int uid : uids)
            SvrImportFile.appendAssociateData(form, fileEntity.getUID_(), menuCode, uid);
        ResultMessage msg = new ResultMessage();
        importer.importAfter(form, rows, fileEntity, msg);
        page.setMessage(String.format("共导入 %d 笔，成功 %d 笔", rows.size(), uids.size()));
        new UIComponent(page.getContent()) {
            @Override
            public void output(HtmlWriter html) {
                html.print("<table class=\"dbgrid\"><tr><th>行号</th><th>导入结果</th></tr>");
                // The first result is labelled 2, the row under the title row.
                for (int i = 0; i < results.size(); i++)
                    html.print("<tr><td>%d</td><td>%s</td></tr>", i + 2, HtmlWriter.escape(results.get(i)));
                html.println("</table>");
            }
        };
        return page;
    }

    /** The rows under the first, each cell put under the field whose title or code heads its column. */
    private void read(Sheet sheet, DataSet rows) {
        // Heading cells are trimmed and matched against each column's title or field code; a
        // heading that matches nothing is ignored.
        DataFormatter formatter = new DataFormatter();
        Row head = sheet.getRow(sheet.getFirstRowNum());
        Map<Integer, String> fields = new LinkedHashMap<>();
        for (Cell cell : head) {
            String title = formatter.formatCellValue(cell).trim();
            columns.forEach((field, name) -> {
                if (name.equals(title) || field.equals(title))
                    fields.put(cell.getColumnIndex(), field);
            });
        }
        // Data starts on the row after the heading row and includes the last row. Rows never
        // written in the file come back null and are skipped.
        for (int r = sheet.getFirstRowNum() + 1; r <= sheet.getLastRowNum(); r++) {
            Row row = sheet.getRow(r);
            if (row == null)
                continue;
            DataRow record = new DataRow();
            fields.forEach((index, field) -> {
                Cell cell = row.getCell(index);
                String value = "";
                // Date-formatted numeric cells keep only their date part, passed through FastDate.
                // Other cells give their displayed text, trimmed, and a missing cell gives "".
                if (cell != null && cell.getCellType() == CellType.NUMERIC && DateUtil.isCellDateFormatted(cell))
                    value = new FastDate(cell.getLocalDateTimeCellValue().toLocalDate().toString()).toString();
                else if (cell != null)
                    value = formatter.formatCellValue(cell).trim();
                record.setValue(field, value);
            });
            // A row whose mapped cells are all empty is not appended, so blank lines in the sheet
            // don't reach importExecute.
            if (record.items().values().stream().anyMatch(v -> !"".equals(v))) {
                rows.append();
                rows.current().copyValues(record);
            }
        }
    }
}

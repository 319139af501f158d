/*
 * Rebuilds the rows of an earlier search and sends them as an .xlsx download. export reads the
 * service name and the export key from the request, fetches the search input kept in Redis under
 * that key, and runs the service locally with that input before returning. The returned page then
 * writes one sheet with a header row of field codes and one row of text cells per record.
 */
package site.obvoro.common.core.excel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.redis.JedisFactory;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.AbstractForm;
import cn.cerc.mis.core.IPage;
import redis.clients.jedis.Jedis;
import site.obvoro.common.core.WorkingException;

/**
 * Exports the rows of a search to an .xlsx file: the request names the service and the export key
 * under which that search's input was kept, and the search runs again for the file.
 */
public class ExportExcelQueue {
    private final AbstractForm form;

    public ExportExcelQueue(AbstractForm form) {
        this.form = form;
    }

    public IPage export(String formCode, String funcCode) throws WorkingException {
        String service = form.getRequest().getParameter("service");
        String exportKey = form.getRequest().getParameter("exportKey");
        String json;
        try (Jedis jedis = JedisFactory.getJedis()) {
            // A missing key skips Redis; either a missing key or an expired entry ends in the
            // message below.
            json = exportKey == null ? null : jedis.get(exportKey);
        }
        if (service == null || json == null)
            throw new WorkingException("导出条件已失效，请重新查询后再导出！");
        // Runs in this process with the form as handle; a failed call passes its own message on to
        // the user.
        ServiceSign svr = new ServiceSign(service).callLocal(form, new DataSet().setJson(json));
        if (svr.isFail())
            throw new WorkingException(svr.message());
        DataSet dataOut = svr.dataOut();
        // The data is already fetched here; the workbook is built and written only when the page
        // runs, and the page returns null because the response already holds the file.
        return () -> {
            List<String> fields = new ArrayList<>();
            dataOut.fields().forEach(meta -> fields.add(meta.code()));
            try (XSSFWorkbook book = new XSSFWorkbook()) {
                Sheet sheet = book.createSheet(formCode);
                Row head = sheet.createRow(0);
                for (int i = 0; i < fields.size(); i++)
                    head.createCell(i).setCellValue(fields.get(i));
                int rowNo = 1;
                for (DataRow record : dataOut) {
                    Row row = sheet.createRow(rowNo++);
                    for (int i = 0; i < fields.size(); i++)
                        row.createCell(i).setCellValue(record.getString(fields.get(i)));
                }
                writeFile(form, formCode + ".xlsx", book);
            }
            return null;
        };
    }

    static void writeFile(AbstractForm form, String fileName, XSSFWorkbook book) throws IOException {
        form.getResponse().setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        // The file name is the form code plus .xlsx, quoted in the header.
        form.getResponse().setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
        book.write(form.getResponse().getOutputStream());
    }
}

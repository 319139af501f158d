package site.obvoro.common.core.other;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.mis.core.IPage;
import cn.cerc.ui.page.ResultMessage;
import site.obvoro.common.core.WorkingException;
import site.obvoro.common.core.entity.ImportFileEntity;
import site.obvoro.common.core.excel.ImportResult;

/**
 * A form that imports rows from Excel through ImportExcelPage: importBefore once, importExecute for
 * each row, importAfter with all rows.
 */
public interface IimportExcel {

    IPage importExcel() throws Exception;

    void importBefore(IHandle handle) throws Exception;

    ImportResult importExecute(IHandle handle, DataRow current);

    void importAfter(IHandle handle, DataSet dataSet, ImportFileEntity importFileEntity, ResultMessage msg)
            throws Exception;

    default IPage export() throws WorkingException {
        throw new WorkingException("此页面不提供导出！");
    }
}

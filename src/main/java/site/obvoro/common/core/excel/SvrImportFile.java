package site.obvoro.common.core.excel;

import java.util.ArrayList;
import java.util.List;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;

/**
 * The records that each imported file created, kept so that an import can be undone.
 */
public class SvrImportFile {
    public static final String Table = "t_import_file_data";

    /** Keeps the UID_ of a record that a row of the file created. */
    public static void appendAssociateData(IHandle handle, int fileId, String menuCode, int dataUid) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", Table);
        query.setMaximum(0);
        query.open();
        query.append();
        query.setValue("CorpNo_", handle.getCorpNo()).setValue("FileId_", fileId).setValue("MenuCode_", menuCode)
                .setValue("DataUID_", dataUid);
        query.post();
    }

    public static List<Integer> getAssociateDataUidList(IHandle handle, String fileId, String menuCode) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select DataUID_ from %s", Table);
        query.addWhere().eq("CorpNo_", handle.getCorpNo()).eq("FileId_", fileId).eq("MenuCode_", menuCode).build();
        query.openReadonly();
        List<Integer> result = new ArrayList<>();
        for (DataRow row : query)
            result.add(row.getInt("DataUID_"));
        return result;
    }
}

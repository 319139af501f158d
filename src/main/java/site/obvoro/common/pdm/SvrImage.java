package site.obvoro.common.pdm;

import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.IService;
import site.obvoro.common.pdm.bo.ImageGather;

/**
 * The image records of the pdm module: each stored picture of a source record (Source_, SrcType_).
 */
@Component
public class SvrImage implements IService {

    /** Keeps the rows (FileName_, Size_, FileUrl_) as the images of the head's Source_ and SrcType_. */
    public DataSet append(IHandle handle, DataSet dataIn) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", ImageGather.Table);
        query.setMaximum(0);
        query.open();
        for (DataRow row : dataIn) {
            query.append();
            query.setValue("CorpNo_", handle.getCorpNo()).setValue("Source_", dataIn.head().getInt("Source_"))
                    .setValue("SrcType_", dataIn.head().getInt("SrcType_")).setValue("FileName_", row.getString("FileName_"))
                    .setValue("Size_", row.getDouble("Size_")).setValue("FileUrl_", row.getString("FileUrl_"));
            query.post();
        }
        return new DataSet().setState(1);
    }
}

/*
 * Maintains salary tax-rate brackets keyed by level. It can search them, propose the next level
 * number, insert one, read one with user names filled in, and update one. Every method opens
 * SalaryTaxRateEntity records through EntityOne or EntityMany and returns a DataSet with state 1.
 * getAppendLevel yields a level not yet in use, which append requires. download and modify instead
 * require the level to exist.
 */
package site.obvoro.hr.salary.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.IService;
import cn.cerc.mis.security.Operators;
import cn.cerc.mis.security.Permission;

import java.util.Map;

import org.springframework.stereotype.Component;

import site.obvoro.common.admin.AdminServices;
import site.obvoro.common.admin.CenterToken;
import site.obvoro.common.core.WorkingException;
import site.obvoro.hr.salary.entity.SalaryTaxRateEntity;

@Component
public class SvrSalaryTaxRate implements IService {

    public DataSet search(IHandle handle, DataRow headIn) {
        DataSet dataSet = EntityMany.open(handle, SalaryTaxRateEntity.class, where -> {
            // SearchText_ is matched with like against both Level_ and Remark_, joined by or,
            // while Used_ is an exact filter; either filter is skipped when absent.
            if (headIn.hasValue("SearchText_")) {
                where.like("Level_", headIn.getString("SearchText_"), SqlWhere.LinkOptionEnum.All)
                        .or().like("Remark_", headIn.getString("SearchText_"), SqlWhere.LinkOptionEnum.All);
            }
            if (headIn.hasValue("Used_")) {
                where.eq("Used_", headIn.getString("Used_"));
            }
        }).dataSet()
                .disableStorage();
        // Sorting by level returns brackets in ascending order regardless of storage order.
        dataSet.setSort("Level_");
        return dataSet.setState(1);
    }

    /**
     * Returns one row whose AppendLevel_ is the highest existing level plus one, or 1 when no
     * brackets exist; for levels 1, 2 and 5 it yields 6.
     */
    public DataSet getAppendLevel(IHandle handle, DataRow headIn) {
        DataSet dataSet = new DataSet();
        dataSet.append();
        dataSet.setValue("AppendLevel_", 1);
        DataSet dataSetIn = EntityMany.open(handle, SalaryTaxRateEntity.class, new String[0]).dataSet()
                .disableStorage();
        if (!dataSetIn.eof()) {
            // The descending sort puts the highest level first, which first() then reads.
            dataSetIn.setSort("Level_ DESC");
            dataSetIn.first();
            dataSet.setValue("AppendLevel_", dataSetIn.getInt("Level_") + 1);
        }
        return dataSet.setState(1);
    }

    @Permission("hr.data.set")
    @Operators("insert")
    @DataValidate(value = "Level_", message = "等级不允许为空")
    public DataSet append(IHandle handle, DataRow headIn) throws WorkingException {
        String level = headIn.getString("Level_");
        // Rejects a level that already exists, so orElseInsert below always takes the insert path.
        EntityOne<SalaryTaxRateEntity> entity = EntityOne.open(handle, SalaryTaxRateEntity.class, level)
                .isPresentThrow(() -> new WorkingException(String.format("%s 已存在，新增失败！", level)));
        entity.orElseInsert(item -> {
            // Level_ arrives as a string and is parsed here, so a non-numeric value throws
            // NumberFormatException; Used_ is not set on insert, unlike in modify.
            item.setLevel_(Integer.parseInt(level));
            item.setAmount_(headIn.getDouble("Amount_"));
            item.setDeductAmount_(headIn.getDouble("DeductAmount_"));
            item.setTaxRate_(headIn.getDouble("TaxRate_"));
            item.setRemark_(headIn.getString("Remark_"));
        });
        return entity.dataSet().setState(1);
    }

    @DataValidate(value = "Level_", message = "等级不允许为空")
    public DataSet download(IHandle handle, DataRow headIn) throws WorkingException, ServiceExecuteException {
        String level = headIn.getString("Level_");
        DataSet dataSet = EntityOne.open(handle, SalaryTaxRateEntity.class, level)
                .isEmptyThrow(() -> new WorkingException(String.format("%s 不存在，获取失败！", level)))
                .dataSet().disableStorage();
        // Resolves the creator and last-updater codes to display names with one remote call,
        // turning the returned rows into a Code_ to Name_ map; a failed call throws instead of
        // returning partial data.
        Map<String, String> map = AdminServices.TAppUserInfo.searchUsers.callRemote(
                        new CenterToken(handle), DataRow.of("create_code_", dataSet.getString("AppUser_"),
                                "update_code_", dataSet.getString("UpdateUser_"))).getDataOutElseThrow()
                        .toMap("Code_", "Name_");
        // A code missing from the map yields null, so the field is overwritten with null rather
        // than keeping the raw code.
        dataSet.setValue("UpdateUser_", map.get(dataSet.getString("UpdateUser_")));
        dataSet.setValue("AppUser_", map.get(dataSet.getString("AppUser_")));
        return dataSet.setState(1);
    }

    @Permission("hr.data.set")
    @Operators("update")
    @DataValidate(value = "Level_", message = "等级不允许为空")
    public DataSet modify(IHandle handle, DataRow headIn) throws WorkingException {
        String level = headIn.getString("Level_");
        // Only amounts, rate, Used_ and remark change; the level is the lookup key and stays as
        // is.
        return EntityOne.open(handle, SalaryTaxRateEntity.class, level)
                .isEmptyThrow(() -> new WorkingException(String.format("%s 不存在，修改失败！", level)))
                .update(item -> {
                    item.setAmount_(headIn.getDouble("Amount_"));
                    item.setDeductAmount_(headIn.getDouble("DeductAmount_"));
                    item.setTaxRate_(headIn.getDouble("TaxRate_"));
                    item.setUsed_(headIn.getInt("Used_"));
                    item.setRemark_(headIn.getString("Remark_"));
                }).dataSet().setState(1);
    }

    /**
     * Passes this class to ServiceSign.buildSourceCode; none of the service methods call it.
     */
    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrSalaryTaxRate.class);
    }

}

/*
 * Maps column numbers (Col_) to field definitions. It returns the remote system field list with
 * the local names and columns laid over it, optionally narrowed by a search text. modify renames a
 * field found by column, or creates its local row first when none exists, and getEnableFields
 * returns the enabled fields of one table as code-to-name pairs in the header.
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
import cn.cerc.mis.core.IService;

import org.springframework.stereotype.Component;

import site.obvoro.common.admin.AdminServices;
import site.obvoro.common.admin.CenterToken;
import site.obvoro.common.admin.entity.CustomFieldEntity;
import site.obvoro.common.core.WorkingException;

@Component
public class SvrSalaryFuncColDefine implements IService {

    /**
     * All of headIn is sent to the remote search as its filter. The same keys then filter the
     * local rows.
     */
    public DataSet search(IHandle iHandle, DataRow headIn) {
        DataSet systemFields = AdminServices
                .SvrSystemCustomField
                .search
                .callRemote(new CenterToken(iHandle), headIn)
                .dataOut();

        DataSet dataSet = EntityMany.open(iHandle, CustomFieldEntity.class, (SqlWhere where) -> {
                if (headIn.hasValue("TCode_")) {
                    where.eq("TCode_", headIn.getString("TCode_"));
                }
                if (headIn.hasValue("Col_")) {
                    where.eq("Col_", headIn.getInt("Col_"));
                }
                if (headIn.hasValue("CalculatePlan_")) {
                    where.eq("CalculatePlan_", headIn.getString("CalculatePlan_"));
                }
                }).dataSet().disableStorage();
        // For each local row whose table code and field code match a system field, the local
        // FName_ and Col_ replace the remote values in the result.
        while (dataSet.fetch()) {
            if (systemFields.locate("TCode_;FCode_", new Object[]{
                    dataSet.getString("TCode_"),
                    dataSet.getString("FCode_")})) {
                systemFields.setValue("FName_", dataSet.getString("FName_"));
                systemFields.setValue("Col_", dataSet.getString("Col_"));
            }
        }
        // This filter runs in memory after the overlay, so it also matches the local names. It
        // uses String.contains, which is case sensitive.
        if (headIn.hasValue("SearchText_")){
            systemFields.first();
            while (systemFields.fetch()){
                // A row is removed only when none of the four columns contains the text.
                if (!systemFields.getString("TCode_").contains(headIn.getString("SearchText_"))
                        &&!systemFields.getString("TName_").contains(headIn.getString("SearchText_"))
                        &&!systemFields.getString("FCode_").contains(headIn.getString("SearchText_"))
                        &&!systemFields.getString("FName_").contains(headIn.getString("SearchText_"))){
                    systemFields.delete();
                }
            }
        }
        return systemFields.setState(1);
    }

    /**
     * The remote lookup by column must return data, or getDataOutElseThrow throws before any local
     * change is made.
     */
    public DataSet modify(IHandle iHandle, DataRow headIn) throws WorkingException, ServiceExecuteException {
        String col = headIn.getString("Col_");

        DataSet dataSet = AdminServices
                .SvrSystemCustomField
                .search
                .callRemote(new CenterToken(iHandle), DataRow.of("Col_", col))
                .getDataOutElseThrow();
        // The local row is found by Col_ alone, with no table code or plan filter.
        EntityOne<CustomFieldEntity> entity = EntityOne.open(iHandle, CustomFieldEntity.class, (SqlWhere where) -> {
                    where.eq("Col_", col);
        });
        if (entity.isEmpty()) {
            entity.orElseInsert(customFieldEntity -> {
                int property = dataSet.getInt("Property_");
                // A new row starts disabled when the system field's Property_ is 2, and enabled
                // otherwise.
                int enable = property == 2 ? 0 : 1;
                customFieldEntity.setCol_(dataSet.getInt("Col_"));
                customFieldEntity.setTCode_(dataSet.getString("TCode_"));
                customFieldEntity.setTName_(dataSet.getString("TName_"));
                customFieldEntity.setFCode_(dataSet.getString("FCode_"));
                customFieldEntity.setFName_(headIn.getString("FName_"));
                customFieldEntity.setProperty_(dataSet.getInt("Property_"));
                customFieldEntity.setEnable_(enable);
            });
        } else {
            // An existing row only has its name changed. The service returns an empty set with
            // state 1 in both cases.
            entity.update(customFieldEntity -> {
                customFieldEntity.setFName_(headIn.getString("FName_"));
            });
        }
        return new DataSet().setState(1);
    }

    /**
     * Fails when TCode_ is missing, since the result would otherwise cover every table.
     */
    public DataSet getEnableFields(IHandle iHandle, DataRow headIn) throws WorkingException {
        if (!headIn.hasValue("TCode_")) {
            throw new WorkingException("表代码不允许为空！");
        }
        DataSet dataOut = new DataSet();
        EntityMany.open(iHandle, CustomFieldEntity.class, (SqlWhere where) -> {
                    where.eq("TCode_", headIn.getString("TCode_"));
                    where.eq("Enable_", 1);
                })
                .dataSet().disableStorage().toMap("FCode_", "FName_").forEach((k, v) -> {
                    // Each enabled field becomes a header entry keyed by FCode_ with FName_ as its
                    // value, so the result has no data rows.
                    dataOut.head().setValue(k, v);
                });
        return dataOut.setOk();
    }

    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrSalaryFuncColDefine.class);
    }
}

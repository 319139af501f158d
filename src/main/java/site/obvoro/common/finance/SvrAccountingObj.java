/*
 * Adds or updates an accounting object by code. An existing code gets the new name and type, and a
 * new code is inserted with code, name and type. For the employee type it then writes the code
 * into ObjCode_ of the employee record with that code. The validations reject a request without
 * code_ or name_ before append runs.
 */
package site.obvoro.common.finance;

import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.core.IService;
import site.obvoro.common.finance.accounting.entity.AccountingObjEntity;
import site.obvoro.common.finance.accounting.entity.AccountingObjEntity.ObjTypeEnum;
import site.obvoro.common.hr.entity.PhrEntity;

/**
 * Accounting objects of the finance module. An employee's object has the employee's code, and the
 * employee file keeps it as ObjCode_; appending a code that exists renames its object.
 */
@Component
public class SvrAccountingObj implements IService {

    @DataValidates({@DataValidate(value = "code_", message = "对象代码不允许为空！"),
            @DataValidate(value = "name_", message = "对象名称不允许为空！")})
    public DataSet append(IHandle handle, DataRow headIn) {
        String code = headIn.getString("code_");
        ObjTypeEnum type = headIn.getEnum("obj_type_", ObjTypeEnum.class);
        // The lookup uses the entity key, so it finds the code only within the caller's company.
        EntityOne.open(handle, AccountingObjEntity.class, code).update(item -> {
            item.setName_(headIn.getString("name_"));
            item.setObjType_(type);
        }).orElseInsert(item -> {
            item.setCode_(code);
            item.setName_(headIn.getString("name_"));
            item.setObjType_(type);
        });
        // The employee record is located by the same code as the object, which is why the
        // employee's object code equals the employee's code.
        if (type == ObjTypeEnum.员工)
            EntityOne.open(handle, PhrEntity.class, code).update(item -> item.setObjCode_(code));
        // State 1 is the success result; the DataSet carries no rows.
        return new DataSet().setState(1);
    }
}

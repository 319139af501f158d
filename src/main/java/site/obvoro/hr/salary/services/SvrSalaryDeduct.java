/*
 * Maintains salary items coded G plus three digits. search lists items by use flag and text,
 * sorted by It_ then Code_. append numbers a new item after the highest code and It_, and rejects
 * a duplicate code or name. download returns one item, with the creator and updater codes turned
 * into names through a remote user lookup. modify overwrites It_, Name_, Used_ and Remark_ of an
 * existing item. append and modify require the hr.data.set permission, with the insert or update
 * operator respectively.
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
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.core.IService;
import cn.cerc.mis.security.Operators;
import cn.cerc.mis.security.Permission;

import java.util.Map;

import org.springframework.stereotype.Component;

import site.obvoro.common.admin.AdminServices;
import site.obvoro.common.admin.CenterToken;
import site.obvoro.common.core.WorkingException;
import site.obvoro.hr.salary.entity.SalaryDeductEntity;

@Component
public class SvrSalaryDeduct implements IService {

    public DataSet search(IHandle handle, DataRow headIn) {
        DataSet ds = EntityMany.open(handle, SalaryDeductEntity.class, (SqlWhere where) -> {
            // Used_ filters by equality when given; SearchText_ is then joined with AND as a match
            // anywhere in Code_, Name_ or Remark_.
            if (headIn.hasValue("Used_")) {
                where.eq("Used_", headIn.getInt("Used_"));
            }
            if (headIn.hasValue("SearchText_")) {
                where.AND().like("Code_", headIn.getString("SearchText_"), SqlWhere.LinkOptionEnum.All).or()
                        .like("Name_", headIn.getString("SearchText_"), SqlWhere.LinkOptionEnum.All).or()
                        .like("Remark_", headIn.getString("SearchText_"), SqlWhere.LinkOptionEnum.All);
            }
        }).dataSet().disableStorage().setSort("It_", "Code_");
        return ds.setState(1);
    }

    @Permission("hr.data.set")
    @Operators("insert")
    @DataValidate(value = "Name_", message = "项目名称不允许为空")
    public DataSet append(IHandle handle, DataRow headIn) throws WorkingException {
        // 查找出最大的项目代码与序号
        int max = 1, it = 1;
        // All items are loaded so that both maxima can be found in memory. Example: codes G001 and
        // G004 with It_ 2 and 5 give max 5 and it 6, so the new item is G005 with It_ 6. With no
        // items both stay 1 and the code is G001.
        DataSet dataSet = EntityMany.open(handle, SalaryDeductEntity.class).dataSet().disableStorage();
        if (!dataSet.eof()) {
            // Codes are sorted as text, which matches numeric order while every code has three
            // digits; a suffix that is not a number makes parseInt throw NumberFormatException.
            dataSet.setSort("Code_ DESC");
            dataSet.first();
            String code = dataSet.getString("Code_");
            max = Integer.parseInt(code.substring(1)) + 1;

            // This sort is separate from the first one, so the highest It_ need not belong to the
            // highest code.
            dataSet.setSort("It_ DESC");
            dataSet.first();
            it = dataSet.getInt("It_") + 1;
        }
        //生成项目代号
        String code = "G" + String.format("%03d", max);
        String name = headIn.getString("Name_");

        // A lambda can only capture effectively final locals, and it was reassigned above, so this
        // copy is needed.
        final int appendIt = it;
        // The entity is kept open for the insert below; a code that already exists is refused
        // here.
        EntityOne<SalaryDeductEntity> entity = EntityOne
                .open(handle, SalaryDeductEntity.class, code)
                .isPresentThrow(() -> new WorkingException(String.format("项目代码 %s 已存在！", code)));

        // Names must be unique too; an exact Name_ match rejects the request before anything is
        // inserted.
        EntityOne
                .open(handle, SalaryDeductEntity.class, (SqlWhere where) -> {
                    where.eq("Name_", name);
                }).isPresentThrow(() -> new WorkingException(String.format("项目名称 %s 已存在！", name)));
        entity.orElseInsert(item -> {
            item.setIt_(appendIt);
            item.setCode_(code);
            item.setName_(name);
            item.setRemark_(headIn.getString("Remark_"));
        });
        // Returns the inserted row with state 1.
        return entity.dataSet().setState(1);
    }

    @DataValidate(value = "Code_", message = "项目代码不允许为空")
    public DataSet download(IHandle handle, DataRow headIn) throws WorkingException, ServiceExecuteException {
        String code = headIn.getString("Code_");
        // Looks the item up by its code and fails with that code in the message if it is absent.
        DataSet dataSet = EntityOne.open(handle, SalaryDeductEntity.class, code)
                .isEmptyThrow(() -> new WorkingException(String.format("%s 不存在", code)))
                .dataSet().disableStorage();

        // 映射出用户的名称
        CenterToken token = new CenterToken(handle);
        // Both user codes go out in one remote call; a code missing from the returned map leaves
        // null in its field.
        Map<String, String> map = AdminServices.TAppUserInfo.searchUsers.callRemote(token,
                        DataRow.of("create_code_", dataSet.getString("AppUser_"),
                                "update_code_", dataSet.getString("UpdateUser_")))
                .getDataOutElseThrow().toMap("Code_", "Name_");
        dataSet.setValue("UpdateUser_", map.get(dataSet.getString("UpdateUser_")));
        dataSet.setValue("AppUser_", map.get(dataSet.getString("AppUser_")));
        return dataSet.setState(1);
    }

    @Permission("hr.data.set")
    @Operators("update")
    @DataValidates({@DataValidate(value = "Name_", message = "项目名称不允许为空"),
            @DataValidate(value = "Code_", message = "项目代码不允许为空")})
    public DataSet modify(IHandle handle, DataRow headIn) throws WorkingException {
        String code = headIn.getString("Code_");
        // Every editable field is taken from headIn. A field left out of the request overwrites
        // the stored value with whatever headIn returns for the missing key, instead of keeping
        // the old value. Code_ only selects the row and is never changed.
        return EntityOne.open(handle, SalaryDeductEntity.class, code)
                .isEmptyThrow(() -> new WorkingException(String.format("%s 不存在", code)))
                .update(item -> {
                    item.setIt_(headIn.getInt("It_"));
                    item.setName_(headIn.getString("Name_"));
                    item.setUsed_(headIn.getInt("Used_"));
                    item.setRemark_(headIn.getString("Remark_"));
                })
                .dataSet().setState(1);
    }

    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrSalaryDeduct.class);
    }

}

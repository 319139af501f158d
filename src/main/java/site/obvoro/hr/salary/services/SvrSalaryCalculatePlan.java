/*
 * Serves salary calculation plans: searching, creating, reading and modifying plans, plus the
 * per-user grant lists that decide which plans non-super users may see. search and
 * searchUpdatePlan both call appendPlan when they find no in-use plan and no search text was
 * given. appendPlan numbers a new plan after the highest existing code and can move the default
 * flag to it, all inside one transaction. modify refuses to take the default plan out of use, and
 * refuses to disable a plan unless another plan stays in use. downloadPermission and
 * savePermission read and replace the grant rows that searchUpdatePlan uses to filter plans.
 */
package site.obvoro.hr.salary.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.core.IService;

import java.util.Map;

import org.springframework.stereotype.Component;

import site.obvoro.common.admin.AdminServices;
import site.obvoro.common.admin.CenterToken;
import site.obvoro.common.core.WorkingException;
import site.obvoro.common.core.other.UserNotFindException;
import site.obvoro.hr.salary.entity.SalaryCalculatePlanEntity;
import site.obvoro.hr.salary.entity.SalaryCalculatePlanPermissionEntity;

@Component
public class SvrSalaryCalculatePlan implements IService {

    public DataSet search(IHandle handle, DataRow headIn) throws WorkingException, ServiceExecuteException {
        // SearchText_ is matched anywhere inside Code_, Name_ or Remark_, and a match in any one
        // of the three is enough; Used_, when present, adds an equality filter.
        DataSet ds = EntityMany.open(handle, SalaryCalculatePlanEntity.class, (SqlWhere where) -> {
            if (headIn.hasValue("SearchText_")) {
                where.like("Code_", headIn.getString("SearchText_"), SqlWhere.LinkOptionEnum.All).or()
                        .like("Name_", headIn.getString("SearchText_"), SqlWhere.LinkOptionEnum.All).or()
                        .like("Remark_", headIn.getString("SearchText_"), SqlWhere.LinkOptionEnum.All);
            }
            if (headIn.hasValue("Used_")) {
                where.eq("Used_", headIn.getInt("Used_"));
            }
        }).dataSet();

        // Asking for in-use plans with no search text and finding none creates a default plan, so
        // callers always get at least one usable plan back. appendPlan checks no rights itself, so
        // this path creates the plan for any caller.
        if (ds.eof() && 1 == headIn.getInt("Used_") && !headIn.hasValue("SearchText_")) {
            // Passing IsDefault_ true makes appendPlan also clear the flag on any earlier default,
            // so the generated plan becomes the default.
            ds = this.appendPlan(handle, DataRow.of("Name_", "默认方案", "Remark_", "系统自动生成的默认方案", "IsDefault_", true, "AutoAppend_", true));
        }

        return ds.setState(1);
    }

    @DataValidate(value = "Name_", message = "方案名称不允许为空！")
    public DataSet append(IHandle handle, DataRow headIn) throws WorkingException, ServiceExecuteException {
        // Only super users may add plans through this entry; the Name_ check comes from the
        // annotation above.
        if (!handle.isSuperUser()) {
            throw new WorkingException("您不是超级用户，没有增加的权限！");
        }
        return this.appendPlan(handle, headIn);
    }

    /**
     * Creates one plan inside a transaction: it derives the next code, refuses if that code
     * already exists, moves the default flag when asked, inserts the row and returns it with state
     * 1.
     */
    private DataSet appendPlan(IHandle handle, DataRow headIn) throws WorkingException, ServiceExecuteException {
        try (Transaction tx = new Transaction(handle)) {
            //生成方案代码
            int num = 1;
            // 查找出最大的方案代码
            MysqlQuery query = new MysqlQuery(handle);
            // Reads only this corporation's codes; the rows are sorted in descending order and
            // setMaximum(1) keeps just the highest.
            query.add("select Code_ from %s", "t_salary_calculate_plan");
            query.addWhere().eq("CorpNo_", handle.getCorpNo()).build();
            query.add("order by Code_ DESC");
            query.setMaximum(1);
            query.openReadonly();
            if (!query.eof()) {
                String code = query.getString("Code_");
                // The letter is dropped and the digits are parsed, so a top code of P007 gives 7 +
                // 1 = 8, which is formatted below as P008. With no plans num stays 1 and the first
                // code is P001. Codes are sorted as text, which agrees with numeric order while
                // they keep three digits. A suffix that is not a number makes Integer.valueOf
                // throw NumberFormatException.
                num = Integer.valueOf(code.substring(1, code.length())) + 1;
            }
            String code = String.format("P%03d", num);

            // isPresentThrow aborts when the generated code is already taken; otherwise the empty
            // entity is kept for the insert below.
            EntityOne<SalaryCalculatePlanEntity> entity = EntityOne.open(handle, SalaryCalculatePlanEntity.class, (SqlWhere where) -> {
                where.eq("Code_", code);
            }).isPresentThrow(() -> new WorkingException("自动生成的方案代码有误，新增失败！"));

            //如果新增的是默认方案，将原默认方案设置为非默认状态
            if (headIn.getBoolean("IsDefault_")) {
                EntityOne<SalaryCalculatePlanEntity> defaultPlan = EntityOne.open(handle, SalaryCalculatePlanEntity.class, (SqlWhere where) -> {
                    where.eq("isDefault_", true);
                });
                if (defaultPlan.isPresent()) {
                    defaultPlan.update(item -> {
                        item.setIsDefault_(false);
                    });
                }
            }

            //不存在这个code，执行insert
            entity.orElseInsert(item -> {
                item.setCode_(code);
                item.setName_(headIn.getString("Name_"));
                item.setRemark_(headIn.getString("Remark_"));
                item.setIsDefault_(headIn.getBoolean("IsDefault_"));
            });
            // The commit is reached only after the code check, the default switch and the insert
            // have all succeeded.
            tx.commit();
            return entity.dataSet().setState(1);
        }
    }

    @DataValidate(value = "Code_", message = "方案代码不允许为空！")
    public DataSet download(IHandle handle, DataRow headIn) throws WorkingException, ServiceExecuteException {
        String code = headIn.getString("Code_");
        // The plan must exist, or the request fails with the code in the message.
        DataSet dataSet = EntityOne.open(handle, SalaryCalculatePlanEntity.class, (SqlWhere where) -> {
                    where.eq("Code_", code);
                }).isEmptyThrow(() -> new WorkingException(String.format("%s 不存在，获取失败！", code)))
                .dataSet().disableStorage();

        // 映射出用户的名称
        CenterToken token = new CenterToken(handle);
        // One remote lookup resolves both the creator and the last updater codes. A code missing
        // from the returned map is replaced with null, because Map.get returns null for an absent
        // key.
        Map<String, String> map = AdminServices.TAppUserInfo.searchUsers
                .callRemote(token, DataRow.of("create_code_", dataSet.getString("AppUser_"),
                        "update_code_", dataSet.getString("UpdateUser_")))
                .getDataOutElseThrow().toMap("Code_", "Name_");
        dataSet.setValue("UpdateUser_", map.get(dataSet.getString("UpdateUser_")));
        dataSet.setValue("AppUser_", map.get(dataSet.getString("AppUser_")));
        return dataSet.setState(1);
    }

    @DataValidates({
        @DataValidate(value = "Code_", message = "方案代码不允许为空！"),
        @DataValidate(value = "Name_", message = "方案名称不允许为空！")})
    public DataSet modify(IHandle handle, DataRow headIn) throws WorkingException, ServiceExecuteException {
        // Only super users may modify plans. The checks below run before the transaction starts,
        // so a rejected change writes nothing.
        if (!handle.isSuperUser()) {
            throw new WorkingException("您不是超级用户，没有修改的权限！");
        }
        boolean isDefault = headIn.getBoolean("IsDefault_");
        int used = headIn.getInt("Used_");
        // A plan can be taken out of use only if it is not the default and another plan stays in
        // use. Example: with P001 and P002 in use, disabling P001 counts 1 other plan and passes;
        // disabling P002 afterwards counts 0 and is refused.
        if (used != 1) {
            if (isDefault) {
                throw new WorkingException("默认方案状态必须为使用中！");
            }
            // Counts the other plans in use, leaving out the one being modified.
            int size = EntityMany.open(handle, SalaryCalculatePlanEntity.class, (SqlWhere where) -> {
                where.eq("Used_", 1);
                where.neq("Code_", headIn.getString("Code_"));
            }).dataSet().size();
            if (size == 0) {
                throw new WorkingException("至少需要保留一个可行的薪资方案！");
            }
        }
        String code = headIn.getString("Code_");
        try (Transaction tx = new Transaction(handle)) {
            EntityOne<SalaryCalculatePlanEntity> entity = EntityOne.open(handle, SalaryCalculatePlanEntity.class, (SqlWhere where) -> {
                where.eq("Code_", code);
            }).isEmptyThrow(() -> new WorkingException(String.format("%s 不存在，修改失败！", code)));
            //如果修改的是默认方案，将原默认方案设置为非默认状态
            if (isDefault && !entity.get().getIsDefault_()) {
                EntityOne<SalaryCalculatePlanEntity> defaultPlan = EntityOne.open(handle, SalaryCalculatePlanEntity.class, (SqlWhere where) -> {
                    where.eq("isDefault_", true);
                });
                if (defaultPlan.isPresent()) {
                    defaultPlan.update(item -> {
                        item.setIsDefault_(false);
                    });
                }
            }
            // 存在则更新
            entity.update(item -> {
                item.setName_(headIn.getString("Name_"));
                item.setUsed_(used);
                item.setRemark_(headIn.getString("Remark_"));
                item.setIsDefault_(isDefault);
            });
            tx.commit();
        }
        // Only success is reported; the changed row is not returned.
        return new DataSet().setOk();
    }

    @DataValidate(value = "Code_", message = "方案代码不允许为空！")
    public DataSet downloadPermission(IHandle handle, DataRow headIn) throws ServiceExecuteException {
        String planCode = headIn.getString("Code_");
        DataSet dataSet = EntityMany.open(handle, SalaryCalculatePlanPermissionEntity.class, planCode).dataSet().disableStorage();

        CenterToken token = new CenterToken(handle);
        DataSet userInfo = AdminServices.TAppUserInfo.userList.callRemote(token, DataRow.of("Enabled_", "1")).getDataOutElseThrow();
        for (userInfo.first(); userInfo.fetch(); ) {
            // Super users are left out, because searchUpdatePlan shows them every plan whatever
            // their grants.
            if (userInfo.getBoolean("SuperUser_")) {
                continue;
            }
            if (dataSet.locate("user_code_", userInfo.getString("Code_"))) {
                dataSet.setValue("status_", true);
            } else {
                // Users without a grant get a new row here; the setValue calls that follow write
                // to this appended row, because append makes it the current row.
                dataSet.append().setValue("user_code_", userInfo.getString("Code_"));
                dataSet.setValue("status_", false);
            }
            dataSet.setValue("user_name_", userInfo.getString("Name_"));
        }
        dataSet.setSort("user_code_ ASC");
        return dataSet.setOk();
    }

    public DataSet savePermission(IHandle handle, DataSet dataIn) throws WorkingException, UserNotFindException, ServiceExecuteException {
        if (!handle.isSuperUser()) {
            throw new WorkingException("您不是超级用户，没有修改的权限！");
        }
        // The plan code is read from the head as lower-case code_, unlike the Code_ key used by
        // the other methods.
        String code = dataIn.head().getString("code_");
        if (Utils.isEmpty(code)) {
            throw new WorkingException("方案代码不允许为空！");
        }
        try (Transaction tx = new Transaction(handle)) {
            EntityMany<SalaryCalculatePlanPermissionEntity> entity = EntityMany.open(handle, SalaryCalculatePlanPermissionEntity.class, code);
            DataSet dataSet = entity.dataSet();

            //保存前，清除多余的权限
            entity.deleteIf(item -> {
                return !dataIn.locate("user_code_", item.getUser_code_());
            });

            for (dataIn.first(); dataIn.fetch(); ) {
                String userCode = dataIn.getString("user_code_");
                if (userCode.isEmpty()) {
                    // An empty user code stops the save with UserNotFindException before the
                    // commit is reached.
                    throw new UserNotFindException(userCode);
                }
                if (!dataSet.locate("user_code_", userCode)) {
                    entity.insert((item) -> {
                        item.setCalculate_code_(code);
                        item.setUser_code_(userCode);
                    });
                }
            }
            tx.commit();
        }
        return new DataSet().setOk();
    }

    public DataSet searchDefault(IHandle handle, DataRow headIn) {
        // Returns the row flagged IsDefault_, or an empty data set when no plan carries the flag.
        return EntityOne.open(handle, SalaryCalculatePlanEntity.class, (SqlWhere where) -> {
            where.eq("IsDefault_", true);
        }).dataSet().disableStorage().setOk();
    }

    public DataSet searchUpdatePlan(IHandle handle, DataRow headIn) throws WorkingException, ServiceExecuteException {
        String searchText = headIn.getString("SearchText_");
        DataSet dataOut = EntityMany.open(handle, SalaryCalculatePlanEntity.class, (SqlWhere where) -> {
            where.eq("Used_", 1);
            where.like("Name_", searchText);
        }).dataSet().disableStorage();
        // If there is no in-use plan at all (no search text and nothing found), a default plan is
        // created and returned in place of the search result.
        if (dataOut.eof() && Utils.isEmpty(searchText)) {
            dataOut = this.appendPlan(handle, DataRow.of("Name_", "默认方案", "Remark_", "系统自动生成的默认方案", "IsDefault_", true, "AutoAppend_", true));
        }

        // Loads the current user's grant rows for all plans; their calculate_code_ values are
        // matched against each plan code below.
        DataSet grants = EntityMany.open(handle, SalaryCalculatePlanPermissionEntity.class, (SqlWhere where) -> {
            where.eq("user_code_", handle.getUserCode());
        }).dataSet().disableStorage();
        /*
         * 非超级用户只保留有权限的方案
         */
        if (!handle.isSuperUser()) {
            dataOut.fields();
            for (; dataOut.fetch(); ) {
                // Super users keep every plan; everyone else keeps only plans for which grants
                // holds a row with their own user code.
                if (!grants.locate("calculate_code_", dataOut.getString("Code_"))) {
                    dataOut.delete();
                }
            }
        }
        return dataOut.setOk();
    }

    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrSalaryCalculatePlan.class);
    }
}

/*
 * Manages the employee family-relation records kept in p_hr_familys. search lists the current
 * company's rows, optionally narrowed by employee code, UID or free text, and adds display names
 * for the employee and for the users who created and last updated each row. append inserts a row
 * and returns its new UID_. modify and delete first locate one row by UID_, then change or remove
 * it. Every method ends by setting state 1 on the DataSet it returns.
 */
package site.obvoro.hr.person.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.mysql.BuildQuery;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.core.IService;

import org.springframework.stereotype.Component;

import site.obvoro.common.cache.UserList;
import site.obvoro.common.core.WorkingException;
import site.obvoro.common.hr.entity.PhrEntity;
import site.obvoro.hr.person.entity.PhrFamilysEntity;

@Component
public class SvrFamilys implements IService {

    /**
     * Always scoped to the caller's company; Code_, UID_ and SearchText_ only narrow the result
     * when headIn carries a value for them.
     */
    public DataSet search(IHandle handle, DataRow headIn) {
        BuildQuery f = new BuildQuery(handle);
        f.byField("p.CorpNo_", handle.getCorpNo());
        if (headIn.hasValue("Code_"))
            f.byField("p.Code_", headIn.getString("Code_"));
        if (headIn.hasValue("UID_"))
            f.byField("p.UID_", headIn.getString("UID_"));

        /** 关系人/关系 搜索框 */
        if (headIn.hasValue("SearchText_"))
            f.byLink(new String[]{"Name_", "Relation_", "Remark_"},
                    headIn.getString("SearchText_"));

        f.add("select p.UID_,p.Code_,p.CorpNo_,p.Name_,p.Relation_,p.Age_,p.Gender_,p.TechName_,");
        f.add("p.Duty_,p.Remark_,p.AppUser_,p.AppDate_,p.UpdateUser_,p.UpdateDate_");
        f.add("from %s p", "p_hr_familys");

        f.setOrderText("order by p.Code_ ");

        f.openReadonly();

        // The staff batch is loaded once before the loop and reused for every fetched row.
        var staffBatch = EntityQuery.findBatch(handle, PhrEntity.class);

        // Each row gains PName (the staff name for its Code_) plus UpdateName and AppName, which
        // are resolved from the user codes stored in UpdateUser_ and AppUser_.
        while (f.dataSet().fetch()) {
            /** 根据编号拿姓名 */
            f.dataSet().setValue("PName", staffBatch.getOrDefault(PhrEntity::getName_, f.dataSet().getString("Code_")));
            /** 根据user拿姓名 */
            f.dataSet().setValue("UpdateName", UserList.getName(f.dataSet().getString("UpdateUser_")));
            f.dataSet().setValue("AppName", UserList.getName(f.dataSet().getString("AppUser_")));
        }

        return f.dataSet().setState(1);
    }

    @DataValidates({
            @DataValidate(value = "Code_", message = "员工代码不能为空！"),
            @DataValidate(value = "Name_", message = "关系人姓名不能为空！"),
            @DataValidate(value = "Relation_", message = "关系不能为空！")})
    public DataSet append(IHandle handle, DataRow headIn) throws WorkingException {

        // CorpNo_ is taken from the handle rather than from headIn, so a new row always belongs to
        // the caller's company. The insert result is kept so that its UID_ can be returned.
        var cdsTmp = EntityMany.open(handle, PhrFamilysEntity.class, where -> where.eq("Code_", headIn.getString("Code_")))
                .insert(item -> {
                    item.setCorpNo_(handle.getCorpNo());
                    item.setCode_(headIn.getString("Code_"));
                    item.setName_(headIn.getString("Name_"));
                    item.setRelation_(headIn.getString("Relation_"));
                    item.setAge_(headIn.getInt("Age_"));
                    item.setGender_(headIn.getInt("Gender_"));
                    item.setDuty_(headIn.getString("Duty_"));
                    item.setTechName_(headIn.getString("TechName_"));
                    item.setRemark_(headIn.getString("Remark_"));
                });

        DataSet dataOut = new DataSet();
        // The new UID_ is returned so the caller can address this row in modify or delete.
        dataOut.head().setValue("UID_", cdsTmp.getUID_());
        return dataOut.setState(1);
    }

    @DataValidates({
            @DataValidate(value = "Code_", message = "员工代码不能为空！"),
            @DataValidate(value = "Name_", message = "关系人姓名不能为空！"),
            @DataValidate(value = "Relation_", message = "关系不能为空！")})
    public DataSet modify(IHandle handle, DataRow headIn) throws DataValidateException, WorkingException {

        // The row is found by UID_ alone, and a WorkingException is thrown if no row matches.
        // Code_ may be reassigned here, while CorpNo_ is left unchanged.
        EntityOne.open(handle, PhrFamilysEntity.class, (SqlWhere where) -> where.eq("UID_", headIn.getString("UID_")))
                .isEmptyThrow(() -> new WorkingException("该条记录不存在"))
                .update(item -> {
                    item.setCode_(headIn.getString("Code_"));
                    item.setName_(headIn.getString("Name_"));
                    item.setRelation_(headIn.getString("Relation_"));
                    item.setAge_(headIn.getInt("Age_"));
                    item.setGender_(headIn.getInt("Gender_"));
                    item.setDuty_(headIn.getString("Duty_"));
                    item.setTechName_(headIn.getString("TechName_"));
                    item.setRemark_(headIn.getString("Remark_"));
                });

        return new DataSet().setState(1);
    }

    public DataSet delete(IHandle handle, DataRow headIn) throws WorkingException {
        // Throws WorkingException when the UID_ matches no row, so deleting an absent record fails
        // instead of passing silently.
        EntityOne.open(handle, PhrFamilysEntity.class, (SqlWhere where) -> where.eq("UID_", headIn.getString("UID_")))
                .isEmptyThrow(() -> new WorkingException("员工社会关系记录不存在"))
                .delete();

        return new DataSet().setState(1);
    }

}

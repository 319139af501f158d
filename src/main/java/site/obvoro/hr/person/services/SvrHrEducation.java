/*
 * Manages employee education history in p_hr_education. search returns the company's education
 * rows joined with the employee's name. append checks that the employee exists and that the
 * required dates and school fields are present before it inserts. download returns one record in a
 * DataSet head with Name_ filled from staff data. modify rewrites a record's editable fields by
 * UID_. delete removes a record by UID_ and reports success as a boolean instead of a DataSet.
 */
package site.obvoro.hr.person.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.BuildQuery;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.core.IService;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

import site.obvoro.common.core.WorkingException;
import site.obvoro.common.hr.entity.PhrEducationEntity;
import site.obvoro.common.hr.entity.PhrEntity;

@Description("员工教育经历")
@Component
public class SvrHrEducation implements IService {

    public DataSet search(IHandle handle, DataRow headIn) {
        BuildQuery f = new BuildQuery(handle);
        f.byField("e.CorpNo_", handle.getCorpNo());

        // The search text is matched across school name, school address, department and major
        // together.
        if (headIn.hasValue("SearchText_")) {
            f.byLink(new String[]{"SchoolName_", "SchoolAddress_", "Department_", "Major_"},
                    headIn.getString("SearchText_"));
        }
        if (headIn.hasValue("Code_"))
            f.byField("e.Code_", headIn.getString("Code_"));

        // This is an inner join on both Code_ and CorpNo_, so education rows whose employee code
        // has no p_hr row in the same company are left out of the result.
        f.add("select e.*,p.Name_ from %s e join %s p on e.Code_=p.Code_ and e.CorpNo_=p.CorpNo_",
                "p_hr_education", "p_hr");
        f.openReadonly();
        return f.dataSet().setState(1);
    }

    public DataSet append(IHandle handle, DataRow headIn) throws WorkingException {
        String code = headIn.getString("Code_");

        // The staff row is looked up by code as its key. A missing employee stops the insert,
        // which keeps education rows tied to an existing employee code.
        EntityOne<PhrEntity> hrEntity = EntityOne.open(handle, PhrEntity.class, code);
        hrEntity.isEmptyThrow(() -> new WorkingException(String.format("员工编号%s不存在，无法添加", code)));

        // Both dates are checked as strings before getFastDate converts them, so an empty date is
        // rejected with a message rather than stored.
        if (Utils.isEmpty(headIn.getString("EnterDate_")) || Utils.isEmpty(headIn.getString("LeaveDate_")))
            throw new WorkingException("入校时间或离校时间不能为空");
        if (Utils.isEmpty(headIn.getString("SchoolName_")) || Utils.isEmpty(headIn.getString("SchoolAddress_")))
            throw new WorkingException("学校名称或学校地址不能为空");

        // The employee code cannot be edited later in modify, so the value set here is fixed for
        // the life of the record.
        EntityMany<PhrEducationEntity> entity = EntityMany.open(handle, PhrEducationEntity.class);
        entity.insert(item -> {
                    item.setCode_(code);
                    item.setEnterDate_(headIn.getFastDate("EnterDate_"));
                    item.setLeaveDate_(headIn.getFastDate("LeaveDate_"));
                    item.setSchoolName_(headIn.getString("SchoolName_"));
                    item.setSchoolAddress_(headIn.getString("SchoolAddress_"));
                    item.setDepartment_(headIn.getString("Department_"));
                    item.setMajor_(headIn.getString("Major_"));
                    item.setProve_(headIn.getBoolean("Prove_"));
                    item.setRemark_(headIn.getString("Remark_"));
                }
        );

        return entity.dataSet().setState(1);
    }

    public DataSet download(IHandle handle, DataRow headIn) throws WorkingException {
        EntityOne<PhrEducationEntity> entity = EntityOne.open(handle, PhrEducationEntity.class,
                (SqlWhere where) -> where.eq("UID_", headIn.getString("UID_")));
        entity.isEmptyThrow(() -> new WorkingException("该条记录不存在"));
        // All fields of the found record are copied into the head of a new DataSet. After that,
        // Name_ is overwritten with the staff name looked up through the record's Code_.
        DataRow record = entity.current();

        var staffBatch = EntityQuery.findBatch(handle, PhrEntity.class);
        DataSet dataSet = new DataSet();
        DataRow head = dataSet.head();
        head.copyValues(record);

        /** 获取姓名 */
        String name = staffBatch.getOrDefault(PhrEntity::getName_, head.getString("Code_"));
        head.setValue("Name_", name);

        return dataSet.setState(1);
    }

    public DataSet modify(IHandle handle, DataRow headIn) throws WorkingException {
        // The same required-field rules as append apply. Code_ is not among the updated fields, so
        // an education record cannot be moved to another employee.
        if (Utils.isEmpty(headIn.getString("EnterDate_")) || Utils.isEmpty(headIn.getString("LeaveDate_")))
            throw new WorkingException("入校时间或离校时间不能为空");
        if (Utils.isEmpty(headIn.getString("SchoolName_")) || Utils.isEmpty(headIn.getString("SchoolAddress_")))
            throw new WorkingException("学校名称或学校名称不能为空");

        EntityOne<PhrEducationEntity> entity = EntityOne.open(handle, PhrEducationEntity.class
                , (SqlWhere where) -> where.eq("UID_", headIn.getString("UID_")));
        entity.update(item -> {
                    item.setEnterDate_(headIn.getFastDate("EnterDate_"));
                    item.setLeaveDate_(headIn.getFastDate("LeaveDate_"));
                    item.setSchoolName_(headIn.getString("SchoolName_"));
                    item.setSchoolAddress_(headIn.getString("SchoolAddress_"));
                    item.setDepartment_(headIn.getString("Department_"));
                    item.setMajor_(headIn.getString("Major_"));
                    item.setProve_(headIn.getBoolean("Prove_"));
                    item.setRemark_(headIn.getString("Remark_"));
                }
        );
        return entity.dataSet().setState(1);
    }

    /**
     * Throws WorkingException when the UID_ matches no record; otherwise the record is deleted and
     * true is returned.
     */
    public boolean delete(IHandle handle, DataRow headIn) throws WorkingException {
        EntityOne<PhrEducationEntity> entity = EntityOne.open(handle, PhrEducationEntity.class,
                (SqlWhere where) -> where.eq("UID_", headIn.getString("UID_")));
        entity.isEmptyThrow(() -> new WorkingException("该条记录不存在"));
        entity.delete();

        return true;
    }

}

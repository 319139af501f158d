/*
 * Maintains the exam subjects of a corp, each holding a code, type, name, remark and a topic
 * count. search lists subjects, append creates one with a random code, download and modify read
 * and edit a subject by code, and delete removes a subject only when no topic refers to it. append
 * sets total_ to 0, and SvrExamTopic's append and delete then move that count up and down. Each
 * method that takes a code raises DataValidateException when no such subject exists.
 */
package site.obvoro.hr.exam.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.IService;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

import site.obvoro.hr.exam.entity.ExamSubjectEntity;
import site.obvoro.hr.exam.entity.ExamTopicEntity;

/**
 * 考试问卷主题
 */
@Component
public class SvrExamSubject implements IService {

    @Description("根据条件查询问卷主题信息")
    public DataSet search(IHandle handle, DataRow headIn) {
        // Results are always limited to the caller's corp.
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select * from %s", "t_exam_subject");
        SqlWhere where = query.addWhere();
        where.eq("corp_no_", handle.getCorpNo());

        // type_ is compared as a plain string against the stored column.
        if (headIn.hasValue("type_"))
            where.eq("type_", headIn.getString("type_"));

        // SearchText_ is matched against name_ using the All link option.
        if (headIn.hasValue("SearchText_"))
            where.like("name_", headIn.getString("SearchText_"), SqlWhere.LinkOptionEnum.All);

        where.build();
        // Codes come from Utils.getStrRandom, so descending code order does not follow creation
        // order.
        query.add("order by code_ desc");
        query.openReadonly();
        return query.setState(1);
    }

    @Description("新增主题")
    public DataSet append(IHandle handle, DataRow headIn) throws DataValidateException {
        // The code is a 10-character random string. isPresentThrow rejects the rare collision with
        // an existing subject instead of overwriting it.
        String code = Utils.getStrRandom(10);
        EntityOne<ExamSubjectEntity> entity = EntityOne.open(handle, ExamSubjectEntity.class, code)
                .isPresentThrow(() -> new DataValidateException("该主题已经存在，不允许重复登记"));
        // type_ is converted to the subject type enum before the insert.
        ExamSubjectEntity.SubjectTypeEnums type = headIn.getEnum("type_", ExamSubjectEntity.SubjectTypeEnums.class);

        // orElseInsert inserts here because the record was just shown to be absent. total_ starts
        // at 0, and the topic service changes it later.
        entity.orElseInsert(
                item -> {
                    item.setType_(type);
                    item.setTotal_(0);
                    item.setCode_(code);
                    item.setName_(headIn.getString("name_"));
                    item.setRemark_(headIn.getString("remark_"));
                }
        );
        // The newly inserted record is returned with state 1.
        return entity.dataSet().setState(1);
    }

    @Description("获取主题信息")
    @DataValidate(value = "code_", name = "主题代码")
    public DataSet download(IHandle handle, DataRow headIn) throws DataValidateException {
        // The @DataValidate annotation requires code_ to be present before this line runs.
        String code = headIn.getString("code_");
        return EntityOne.open(handle, ExamSubjectEntity.class, code)
                .isEmptyThrow(() -> new DataValidateException(String.format("%s 主题代码不存在", code))).dataSet().setState(1);
    }

    @Description("修改主题信息")
    @DataValidate(value = "code_", name = "主题代码")
    public DataSet modify(IHandle handle, DataRow headIn) throws DataValidateException {
        String code = headIn.getString("code_");
        // Only name and remark can be changed; type and total_ keep their stored values.
        return EntityOne.open(handle, ExamSubjectEntity.class, code)
                .isEmptyThrow(() -> new DataValidateException(String.format("%s 主题编号不存在", code)))
                .update(
                        item -> {
                            item.setName_(headIn.getString("name_"));
                            item.setRemark_(headIn.getString("remark_"));
                        }
                )
                .dataSet().setState(1);
    }

    @Description("删除主题信息")
    @DataValidate(value = "code_", name = "主题代码")
    public boolean delete(IHandle handle, DataRow headIn) throws DataValidateException {
        String code = headIn.getString("code_");
        // The subject must exist before any other check runs.
        EntityOne<ExamSubjectEntity> entity = EntityOne.open(handle, ExamSubjectEntity.class, code)
                .isEmptyThrow(() -> new DataValidateException(String.format("%s 主题编号不存在", code)));

        //主题下面包含题库
        EntityMany.open(handle, ExamTopicEntity.class, code)
                .isPresentThrow(() -> new DataValidateException(String.format("%s 主题存在题库，不可删除", code)));
        // Deletion happens only after confirming that no topic is stored under this subject code.
        entity.delete();
        return true;
    }

    public static void main(String[] args) {
        // Generates service signing source for this class.
        ServiceSign.buildSourceCode(SvrExamSubject.class);
    }
}

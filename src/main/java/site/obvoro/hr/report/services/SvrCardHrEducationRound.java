/*
 * Builds a pie-chart card that counts on-job and probation staff by education, unless the menu
 * list has sample data for this card. Blank education values count as 未知学历, and the rows follow a
 * fixed label order.
 */
package site.obvoro.hr.report.services;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.ServiceException;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.ado.CustomEntity;
import cn.cerc.mis.ado.EmptyEntity;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.core.CustomEntityService;
import cn.cerc.mis.core.LastModified;
import cn.cerc.mis.security.Permission;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.persistence.Column;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

import site.obvoro.common.admin.SysMenuList;
import site.obvoro.common.core.CardGroup;
import site.obvoro.common.core.IVuiReportPie;
import site.obvoro.common.hr.entity.PhrEntity;

@CardGroup("hr")
@LastModified(main = "王五", name = "赵六", date = "2024-04-19")
@Component
@Description("企业员工学历占比图")
@Permission("hr.base.manage")
public class SvrCardHrEducationRound extends CustomEntityService<EmptyEntity, EmptyEntity, EmptyEntity,
        SvrCardHrEducationRound.BodyOutEntity> implements IVuiReportPie {
    public static final String title = "企业员工学历占比图";

    /**
     * Output row: the education label goes in key_ and the head count in value_.
     */
    public static class BodyOutEntity extends CustomEntity {
        @Column(length = 20, name = "学历")
        String key_;
        @Column(length = 20, name = "数量")
        double value_;

    }

    @Override
    protected DataSet process(IHandle handle, EmptyEntity headIn, List<EmptyEntity> bodyIn) throws ServiceException, DataException {
        SysMenuList menus = new SysMenuList();
        Optional<DataSet> sampleData = menus.getSampleData(handle, "CardHrEducationRound");
        // When sample data is present, no staff query runs.
        if (sampleData.isPresent()) {
            return sampleData.get().setOk();
        }
        DataSet dataOut = new DataSet();
        // 按学历统计在职及试用人员数
        Map<String, Long> data = EntityQuery.findMany(handle, PhrEntity.class, where -> {
            where.in("WorkStatus_", List.of(PhrEntity.WorkStatusEnum.在职, PhrEntity.WorkStatusEnum.试用));
        }).stream()
                .map(t -> {
                    // Blank education is grouped under the same label as the last fixed category.
                    if (Utils.isEmpty(t.getEducation_())) {
                        return "未知学历";
                    }
                    return t.getEducation_();
                }).collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));
        // 学历
        List<String> list = List.of("博士", "硕士", "本科", "大专", "高中及以下", "未知学历");
        // Rows come out in the fixed list order, and labels with no staff are skipped; an
        // education value outside the list is counted but gets no row.
        for (String name : list) {
            if (data.get(name) != null) {
                dataOut.append().setValue("key_", name).setValue("value_", data.get(name));
            }
        }
        return dataOut.setOk();
    }
}

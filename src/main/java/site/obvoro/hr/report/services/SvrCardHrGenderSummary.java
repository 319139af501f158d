/*
 * Counts current 在职 and 试用 employees by gender for a pie chart. If sample data is configured for
 * the card, process returns it instead. Otherwise employees are grouped by their gender value and
 * emitted as three rows in a fixed order, with any gender that has no employees reported as zero.
 */
package site.obvoro.hr.report.services;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.ServiceException;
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
import site.obvoro.common.hr.entity.PhrEntity.GenderEnum;
import site.obvoro.common.hr.entity.PhrEntity.WorkStatusEnum;

/**
 * 员工性别统计
 *
 */
@CardGroup("hr")
@LastModified(main = "王明", name = "赵强", date = "2024-04-19")
@Component
@Description(SvrCardHrGenderSummary.title)
@Permission(value = "hr.base.manage")
public class SvrCardHrGenderSummary extends
        CustomEntityService<EmptyEntity, EmptyEntity, EmptyEntity, SvrCardHrGenderSummary.BodyOutEntity>
        implements IVuiReportPie {
    /**
     * Card title, also passed to the Description annotation.
     */
    public static final String title = "员工性别统计占比图";

    /**
     * Pie slice row: a gender label and its headcount.
     */
    public static class BodyOutEntity extends CustomEntity {
        @Column(length = 20, name = "性别")
        String key_;

        @Column(length = 20, name = "数量")
        double value_;
    }

    @Override
    protected DataSet process(IHandle handle, EmptyEntity headIn, List<EmptyEntity> bodyIn)
            throws ServiceException, DataException {
        // 优先返回系统功能中配置的示例数据
        SysMenuList menus = new SysMenuList();
        // Looked up by this card's key; when present, it is returned marked ok and the employee
        // query is skipped.
        Optional<DataSet> sampleData = menus.getSampleData(handle, "CardHrGenderSummary");
        if (sampleData.isPresent()) {
            return sampleData.get().setOk();
        }

        DataSet dataOut = new DataSet();

        // Only employees whose WorkStatus_ is 在职 or 试用 are loaded, and each one is counted once
        // under its gender value.
        Map<GenderEnum, Long> map = EntityQuery.findMany(handle, PhrEntity.class, where -> where
                        .in("WorkStatus_", List.of(WorkStatusEnum.在职, WorkStatusEnum.试用)))
                .stream()
                .map(PhrEntity::getGender_)
                .collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));

        // The fixed list keeps slice order stable and guarantees a row for each of these three
        // genders even when the map has no entry for it; any gender value not in the list is
        // counted in the map but never emitted.
        List<GenderEnum> list = List.of(GenderEnum.男, GenderEnum.女, GenderEnum.未知);
        for (GenderEnum item : list) {
            // 未知 is shown as 未知性别, while the other two genders keep their enum names. For example,
            // a staff that is entirely male gives 男 n, 女 0 and 未知性别 0.
            dataOut.append()
                    .setValue("key_", item == GenderEnum.未知 ? "未知性别" : item.name())
                    .setValue("value_", map.getOrDefault(item, 0L));
        }
        // 返回前端的数据
        return dataOut.setOk();

    }

}

/*
 * Produces a three-row summary of current staff: the combined count of 在职 and 试用 employees, then
 * each of those two counts separately. Every row carries an icon from ImageConfig. If sample data
 * is configured for the card, it is returned instead.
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
import java.util.Optional;
import java.util.Set;

import javax.persistence.Column;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

import site.obvoro.common.admin.SysMenuList;
import site.obvoro.common.core.CardGroup;
import site.obvoro.common.core.IVuiReportGroup;
import site.obvoro.common.core.ImageConfig;
import site.obvoro.common.hr.entity.PhrEntity;
import site.obvoro.common.hr.entity.PhrEntity.WorkStatusEnum;

/**
 * 在职状态数据摘要
 *
 */
@CardGroup("hr")
@LastModified(main = "王明", name = "赵强", date = "2024-04-19")
@Component
@Description(SvrCardHrWorkStatusSummary.title)
@Permission(value = "hr.base.manage")
public class SvrCardHrWorkStatusSummary extends
        CustomEntityService<EmptyEntity, EmptyEntity, EmptyEntity, SvrCardHrWorkStatusSummary.BodyOutEntity>
        implements IVuiReportGroup {
    /**
     * Card title, also passed to the Description annotation.
     */
    public static final String title = "在职状态数据摘要";

    /**
     * Group-card row: a label, a number and an icon reference.
     */
    public static class BodyOutEntity extends CustomEntity {
        @Column(length = 20, name = "键")
        String key_;

        @Column(length = 20, name = "值")
        double value_;

        /**
         * Icon reference taken from ImageConfig; unlike the other two columns, no length is
         * declared.
         */
        @Column(name = "图标")
        String icon_;
    }

    @Override
    protected DataSet process(IHandle handle, EmptyEntity headIn, List<EmptyEntity> bodyIn)
            throws ServiceException, DataException {
        // 优先返回系统功能中配置的示例数据
        SysMenuList menus = new SysMenuList();
        // Looked up by this card's key; when present, it is returned marked ok and no query runs.
        Optional<DataSet> sampleData = menus.getSampleData(handle, "CardHrWorkStatusSummary");
        if (sampleData.isPresent()) {
            return sampleData.get().setOk();
        }

        DataSet dataOut = new DataSet();

        // A single query feeds all three rows, so they are counted over the same set of employees.
        Set<PhrEntity> set = EntityQuery.findMany(handle, PhrEntity.class, where -> where
                .in("WorkStatus_", List.of(WorkStatusEnum.在职, WorkStatusEnum.试用)));

        // The first row is the size of the whole loaded set, which covers both statuses.
        dataOut.append().setValue("key_", "员工总数").setValue("value_", set.size()).setValue("icon_", ImageConfig.CardGroup14());

        // Counted in memory by filtering the loaded set on its status enum rather than querying
        // again.
        long activeCount = set.stream().filter(t -> t.getWorkStatusEnum_() == WorkStatusEnum.在职).count();
        dataOut.append().setValue("key_", "在职中").setValue("value_", activeCount).setValue("icon_", ImageConfig.CardGroup5());

        // A second pass over the same set, this time counting 试用 employees.
        long probationCount = set.stream().filter(t -> t.getWorkStatusEnum_() == WorkStatusEnum.试用).count();
        dataOut.append().setValue("key_", "试用期").setValue("value_", probationCount).setValue("icon_", ImageConfig.CardGroup11());

        // 返回前端的数据
        return dataOut.setOk();

    }

}

/*
 * Reports how many current 在职 and 试用 employees have an ID number matching the 18-character ID
 * pattern. The result is two pie rows: the total headcount and the number that pass. If sample
 * data is configured for the card, it is returned instead.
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
import java.util.Optional;
import java.util.Set;

import javax.persistence.Column;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

import site.obvoro.common.admin.SysMenuList;
import site.obvoro.common.core.CardGroup;
import site.obvoro.common.core.IVuiReportPie;
import site.obvoro.common.hr.entity.PhrEntity;
import site.obvoro.common.hr.entity.PhrEntity.WorkStatusEnum;

/**
 * 员工身份证齐全率
 *
 */
@CardGroup("hr")
@LastModified(main = "王明", name = "赵强", date = "2024-04-08")
@Component
@Description("各部门员工数量统计")
@Permission(value = "hr.base.manage")
public class SvrCardHrIdentityCardCompleteRate extends
        CustomEntityService<EmptyEntity, EmptyEntity, EmptyEntity, SvrCardHrIdentityCardCompleteRate.BodyOutEntity>
        implements IVuiReportPie {
    /**
     * Display title of the card.
     */
    public static final String title = "员工身份证齐全率";

    /**
     * Two-row pie output: a label and its count.
     */
    public static class BodyOutEntity extends CustomEntity {
        @Column(length = 20, name = "名称")
        String key_;

        @Column(length = 20, name = "数量")
        double value_;
    }

    @Override
    protected DataSet process(IHandle handle, EmptyEntity headIn, List<EmptyEntity> bodyIn)
            throws ServiceException, DataException {
        // 优先返回系统功能中配置的示例数据
        SysMenuList menus = new SysMenuList();
        // Looked up by this card's key; when present, it replaces the computed result entirely.
        Optional<DataSet> sampleData = menus.getSampleData(handle, "CardHrIdentityCardCompleteRate");
        if (sampleData.isPresent()) {
            return sampleData.get().setOk();
        }

        DataSet dataOut = new DataSet();

        // Loaded once and used for both rows, so the total and the match count describe the same
        // set. Null or empty IDs are removed by isNotEmpty before matches runs, so they count as
        // missing. The regex checks only the shape of the number, including ranges for the month
        // and day digits, and does not verify the final check character.
        Set<PhrEntity> set = EntityQuery.findMany(handle, PhrEntity.class, where -> where
                .in("WorkStatus_", List.of(WorkStatusEnum.在职, WorkStatusEnum.试用)));

        // 在职及试用员工中，IDNumber_ 符合18位身份证号格式（最后一位是数字或Xx）算有身份证
        long count = set.stream()
                .map(PhrEntity::getIDNumber_)
                .filter(t -> Utils.isNotEmpty(t) && t.matches("^[1-9]\\d{5}(19|20)\\d{2}((0[1-9])|(1[0-2]))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$"))
                .count();

        // Total comes first. For example, 10 employees of whom 7 match gives rows 10 and 7; the
        // missing share is the difference and gets no row of its own.
        dataOut.append().setValue("key_", "员工总数").setValue("value_", set.size());
        dataOut.append().setValue("key_", "身份证齐全数").setValue("value_", count);

        // 返回前端的数据
        return dataOut.setOk();

    }

}

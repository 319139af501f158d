/*
 * Produces the report card that lists on-job and probation staff whose contract ends within the
 * next month, with their department name and entry date. When the menu list supplies sample data
 * for this card, that data is returned instead, after its dates are shifted into the current
 * month. Otherwise staff rows are queried, department codes are resolved to names, and field
 * metadata and column widths are added.
 */
package site.obvoro.hr.report.services;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.ServiceException;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.ado.BatchCache;
import cn.cerc.mis.ado.CustomEntity;
import cn.cerc.mis.ado.EmptyEntity;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.core.CustomEntityService;
import cn.cerc.mis.core.LastModified;
import cn.cerc.mis.security.Permission;

import java.time.LocalDate;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.persistence.Column;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

import site.obvoro.common.admin.SysMenuList;
import site.obvoro.common.admin.entity.DeptEntity;
import site.obvoro.common.core.CardGroup;
import site.obvoro.common.core.IVuiReport;
import site.obvoro.common.core.IVuiReportTable;
import site.obvoro.common.hr.entity.PhrEntity;

@CardGroup("hr")
@LastModified(main = "王五", name = "赵六", date = "2024-04-19")
@Component
@Description("近一个月合同到期列表")
@Permission("hr.base.manage")
public class SvrCardHrContractExpiration extends CustomEntityService<EmptyEntity, EmptyEntity, EmptyEntity,
        SvrCardHrContractExpiration.BodyOutEntity> implements IVuiReportTable {
    public static final String title = "近一个月合同到期列表";

    public static class BodyOutEntity extends CustomEntity {
        @Column(length = 10, name = "员工姓名")
        String name_;
        @Column(length = 20, name = "所在部门")
        double dept_name_;
        @Column(length = 20, name = "入职日期")
        double entry_date_;
        @Column(length = 20, name = "合同到期日期")
        double contract_end_date_;

    }

    @Override
    protected DataSet process(IHandle handle, EmptyEntity headIn, List<EmptyEntity> bodyIn) throws ServiceException, DataException {
        SysMenuList menus = new SysMenuList();
        // The key names this card's sample data; when it is present, no staff query is made.
        Optional<DataSet> sampleData = menus.getSampleData(handle, "CardHrContractExpiration");
        if (sampleData.isPresent()) {
            DataSet dataOut = sampleData.get();
            // Four widths for the four output columns, as in the queried branch.
            dataOut.head().setValue("width_", "10,15,10,10");
            // 当月
            LocalDate today = LocalDate.now();
            dataOut.first();
            while (dataOut.fetch()) {
                // The entry date keeps its year and day but takes the current month. The contract
                // end takes the current year and month and keeps its day. In a May run, a mid-July
                // entry shows the same day in May of its own year. A day the month lacks becomes
                // the month's last day.
                dataOut.setValue("entry_date_", dataOut.getDatetime("entry_date_").asLocalDateTime().toLocalDate().withMonth(today.getMonthValue()).toString())
                        .setValue("contract_end_date_", today.withDayOfMonth(Math.min(dataOut.getDatetime("contract_end_date_").asLocalDateTime().getDayOfMonth(), today.lengthOfMonth())).toString());
            }
            return dataOut.setOk();
        }
        DataSet dataOut = new DataSet().setMeta(true);
        Datetime now = new Datetime();
        // Selects staff with status 在职 or 试用 whose ContractEndDate_ lies between the start of
        // today and the end of the same day next month; run on the 10th, the window ends at the
        // close of the 10th of the following month.
        Set<PhrEntity> set = EntityQuery.findMany(handle, PhrEntity.class, where -> {
            where.in("WorkStatus_", List.of(PhrEntity.WorkStatusEnum.在职, PhrEntity.WorkStatusEnum.试用))
                    .between("ContractEndDate_", now.toDayStart(), now.inc(Datetime.DateType.Month, 1).toDayEnd());
        });
        // 部门名
        BatchCache<DeptEntity> cache = EntityQuery.findBatch(handle, DeptEntity.class);
        // A blank department code shows as 未知部门 instead of going through a cache lookup.
        set.forEach(t -> dataOut.append().setValue("name_", t.getName_())
                .setValue("dept_name_", Utils.isNotEmpty(t.getDeptCode_()) ? cache.getOrDefault(DeptEntity::getName_, t.getDeptCode_()) : "未知部门")
                .setValue("entry_date_", t.getEntryDate_())
                .setValue("contract_end_date_", t.getContractEndDate_()));
        // An empty result still returns one blank row.
        if (dataOut.eof()) { // 无数据时补一空行
            dataOut.append();
        }
        // Field names and captions are added after the rows and are taken from BodyOutEntity.
        IVuiReport.buildFields(getBodyOutClass()).forEach((field, name) -> dataOut.fields().add(field).setName(name));
        dataOut.head().setValue("width_", "10,15,10,10");

        return dataOut.setOk();
    }
}

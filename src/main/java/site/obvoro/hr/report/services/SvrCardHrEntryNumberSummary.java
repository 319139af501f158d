/*
 * Builds a six-month line chart of hires and regularizations, counting only employees whose status
 * is currently 在职 or 试用. If sample data is configured for this card, process returns it as is and
 * skips everything else. Otherwise getEntryNumber counts records per yyMM month, and process
 * attaches field metadata built from BodyOutEntity so the front end can label both series.
 */
package site.obvoro.hr.report.services;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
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
import site.obvoro.common.core.IVuiReport;
import site.obvoro.common.core.IVuiReportLine;
import site.obvoro.common.hr.entity.PhrEntity;
import site.obvoro.common.hr.entity.PhrEntity.WorkStatusEnum;

/**
 * 近半年入职员工数量汇总
 *
 */
@CardGroup("hr")
@LastModified(main = "王明", name = "赵强", date = "2024-04-09")
@Component
@Description(SvrCardHrEntryNumberSummary.title)
@Permission(value = "hr.base.manage")
public class SvrCardHrEntryNumberSummary extends
        CustomEntityService<EmptyEntity, EmptyEntity, EmptyEntity, SvrCardHrEntryNumberSummary.BodyOutEntity>
        implements IVuiReportLine {
    /**
     * Display title of the card, also passed to the Description annotation.
     */
    public static final String title = "近半年入职员工数量汇总";

    /**
     * Row shape of the output; getBodyOutClass hands this class to IVuiReport.buildFields, which
     * supplies the field codes and names that process attaches.
     */
    public static class BodyOutEntity extends CustomEntity {
        /**
         * Month key: two-digit year followed by two-digit month, as produced by format("yyMM").
         */
        @Column(length = 20, name = "日期")
        String key_;

        /**
         * Number of employees whose EntryDate_ falls in that month.
         */
        @Column(length = 20, name = "入职")
        double value1_;

        /**
         * Number of employees whose ChangeDate_ falls in that month.
         */
        @Column(length = 20, name = "转正")
        double value2_;
    }

    @Override
    protected DataSet process(IHandle handle, EmptyEntity headIn, List<EmptyEntity> bodyIn)
            throws ServiceException, DataException {
        // 优先返回系统功能中配置的示例数据
        SysMenuList menus = new SysMenuList();
        // Looked up by this card's key; when a value is present, no employee query runs at all.
        Optional<DataSet> sampleData = menus.getSampleData(handle, "CardHrEntryNumberSummary");
        if (sampleData.isPresent()) {
            return sampleData.get().setOk();
        }

        // 查询入职和转正数量
        DataSet dataOut = getEntryNumber(handle);

        // 对返回的 DataSet<BodyOutEntity> 处理，以产生前端可用的 meta 格式数据
        dataOut.setMeta(true);
        // With meta enabled, each column is added as a field carrying its code and display name,
        // so the front end reads the labels from the data itself.
        IVuiReport
                .buildFields(getBodyOutClass())
                .forEach((code, name) -> dataOut.fields().add(code).setName(name));

        // 返回前端的数据
        return dataOut.setOk();

    }

    /**
     * 查询入职和转正数量
     */
    private DataSet getEntryNumber(IHandle handle) {
        // A single clock reading is shared by both queries and the row loop, so the query window
        // and the six row keys cover the same months.
        Datetime now = new Datetime();
        DataSet dataSet = new DataSet();
        // The window runs from the first instant of the month five months back to the last instant
        // of the current month, which is exactly six calendar months. Grouping by the yyMM string
        // only produces keys for months that had at least one hire.
        Map<String, Long> entryCounts = EntityQuery.findMany(handle, PhrEntity.class, where -> where
                        .in("WorkStatus_", List.of(WorkStatusEnum.在职, WorkStatusEnum.试用))
                        .between("EntryDate_", now.inc(Datetime.DateType.Month, -5).toMonthBof().toDayStart(), now.toMonthEof().toDayEnd()))
                .stream()
                .map(t -> t.getEntryDate_().format("yyMM"))
                .collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));

        // Same window and status filter, keyed on ChangeDate_ instead; an employee hired and
        // regularized inside the window is counted in both maps.
        Map<String, Long> changeCounts = EntityQuery.findMany(handle, PhrEntity.class, where -> where
                        .in("WorkStatus_", List.of(WorkStatusEnum.在职, WorkStatusEnum.试用))
                        .between("ChangeDate_", now.inc(Datetime.DateType.Month, -5).toMonthBof().toDayStart(), now.toMonthEof().toDayEnd()))
                .stream()
                .map(t -> t.getChangeDate_().format("yyMM"))
                .collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));

        // Counting i down from 5 to 0 emits the oldest month first. For example, a run in month 06
        // yields keys ending in 01, 02, 03, 04, 05 and 06, in that order.
        for (int i = 5; i >= 0; i--) {
            String ym = now.inc(Datetime.DateType.Month, -i).format("yyMM");
            // getOrDefault writes 0 for months that have no records, so the chart always gets six
            // points.
            dataSet.append()
                    .setValue("key_", ym)
                    .setValue("value1_", entryCounts.getOrDefault(ym, 0L))
                    .setValue("value2_", changeCounts.getOrDefault(ym, 0L));
        }

        // Returned without metadata; process adds the field definitions afterwards.
        return dataSet;
    }

}

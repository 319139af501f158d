/*
 * Builds a bar-chart card of on-job and probation staff counts per department, largest first, and
 * returns sample data instead when the menu list has it for this card. getDeptCount groups staff
 * by department code and keeps at most ten rows. When there are more departments, the tenth row
 * becomes a 其他部门 total, and any 未知部门 row is then moved to the end. process adds the field metadata
 * afterwards.
 */
package site.obvoro.hr.report.services;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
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

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.persistence.Column;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

import site.obvoro.common.admin.SysMenuList;
import site.obvoro.common.admin.entity.DeptEntity;
import site.obvoro.common.core.CardGroup;
import site.obvoro.common.core.IVuiReport;
import site.obvoro.common.core.IVuiReportBar;
import site.obvoro.common.hr.entity.PhrEntity;

@CardGroup("hr")
@LastModified(main = "王五", name = "赵六", date = "2024-04-09")
@Component
@Description("各部门员工数量统计")
@Permission("hr.base.manage")
public class SvrCardHrDeptCount extends CustomEntityService<EmptyEntity, EmptyEntity, EmptyEntity,
        SvrCardHrDeptCount.BodyOutEntity> implements IVuiReportBar {
    /**
     * Maximum number of output rows, including the merged 其他部门 row.
     */
    private static final int top = 10;
    public static final String title = "各部门员工数量统计";

    public static class BodyOutEntity extends CustomEntity {
        @Column(length = 20, name = "部门")
        String key_;
        @Column(length = 20, name = "数量")
        double value_;

    }

    @Override
    protected DataSet process(IHandle handle, EmptyEntity headIn, List<EmptyEntity> bodyIn) throws ServiceException, DataException {
        SysMenuList menus = new SysMenuList();
        Optional<DataSet> sampleData = menus.getSampleData(handle, "CardHrDeptCount");
        if (sampleData.isPresent()) {
            return sampleData.get().setOk();
        }
        DataSet dataOut = getDeptCount(handle);
        dataOut.setMeta(true);
        IVuiReport.buildFields(getBodyOutClass()).forEach((field, name) -> dataOut.fields().add(field).setName(name));
        return dataOut.setOk();
    }

    private DataSet getDeptCount(IHandle handle) {
        DataSet dataOut = new DataSet();
        // 部门名
        BatchCache<DeptEntity> cache = EntityQuery.findBatch(handle, DeptEntity.class);
        // 查询部门人员数
        Set<PhrEntity> set = EntityQuery.findMany(handle, PhrEntity.class, where -> {
            where.in("WorkStatus_", List.of(PhrEntity.WorkStatusEnum.在职, PhrEntity.WorkStatusEnum.试用));

        });
        // Counts staff per department code and sorts the counts from largest to smallest.
        List<Map.Entry<String, Long>> list = set.stream()
                .map(PhrEntity::getDeptCode_)
                .collect(Collectors.groupingBy(Function.identity(), Collectors.counting()))
                .entrySet().stream().sorted(Comparator.comparing(Map.Entry::getValue, Comparator.reverseOrder()))
                .toList();
        // 统计
        int total = 0;
        // Runs min(top, list.size()) times; total holds the staff counted so far, including the
        // current entry.
        for (int i = 1; i <= top && i <= list.size(); i++) {
            Map.Entry<String, Long> entry = list.get(i - 1);
            total += entry.getValue();
            if (list.size() > top && i == top) {
                // The last slot covers the tenth department plus every department beyond it: with
                // 100 staff, nine rows summing 80 and a tenth of 5, total is 85 and the row gets
                // 100 - 85 + 5 = 20.
                dataOut.append().setValue("key_", "其他部门").setValue("value_", set.size() - total + entry.getValue());
            } else {
                // An empty code is shown as 未知部门; other codes are resolved to names through the
                // department cache.
                dataOut.append().setValue("key_", Utils.isNotEmpty(entry.getKey()) ? cache.getOrDefault(DeptEntity::getName_, entry.getKey()) : "未知部门")
                        .setValue("value_", entry.getValue());
            }
        }
        // 未知部门不在最后一个直接转换位置
        if (dataOut.locate("key_", "未知部门") && dataOut.recNo() != dataOut.size()) {
            // The row is held before delete so its values can be copied into the row appended at
            // the end.
            DataRow current = dataOut.current();
            dataOut.delete();
            dataOut.append().current().copyValues(current);
        }
        return dataOut;
    }
}

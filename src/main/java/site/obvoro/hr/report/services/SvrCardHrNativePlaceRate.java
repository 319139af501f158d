/*
 * Builds a pie chart of where current 在职 and 试用 employees come from, taking the first two
 * characters of each ID number as a province-level code. Each employee is mapped to a province
 * name or to 未知籍贯, and the groups are counted and sorted by size. At most top slices are emitted;
 * when there are more groups than that, the last slice becomes 其他籍贯 and absorbs all smaller
 * groups. A final step moves a 未知籍贯 row, if one is shown, to the end. Configured sample data for
 * the card short-circuits all of this.
 */
package site.obvoro.hr.report.services;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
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

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.persistence.Column;

import org.springframework.context.annotation.Description;
import org.springframework.stereotype.Component;

import site.obvoro.common.admin.SysMenuList;
import site.obvoro.common.core.CardGroup;
import site.obvoro.common.core.IVuiReportPie;
import site.obvoro.common.hr.entity.PhrEntity;
import site.obvoro.common.hr.entity.PhrEntity.WorkStatusEnum;

/**
 * 员工籍贯分布占比图
 *
 */
@CardGroup("hr")
@LastModified(main = "王明", name = "赵强", date = "2024-04-08")
@Component
@Description("各部门员工数量统计")
@Permission(value = "hr.base.manage")
public class SvrCardHrNativePlaceRate extends
        CustomEntityService<EmptyEntity, EmptyEntity, EmptyEntity, SvrCardHrNativePlaceRate.BodyOutEntity>
        implements IVuiReportPie {
    public static final String title = "员工籍贯分布占比图";
    /**
     * Maximum number of slices. When there are more groups than this, the last slot becomes the
     * catch-all, so only top - 1 named groups appear.
     */
    private static final int top = 5;
    /**
     * Insertion-ordered table, filled once by the static block and only read afterwards, through
     * getAreaName.
     */
    private static final Map<String, String> areaCodeMap = new LinkedHashMap<>();

    static {
        // 地区编码对应的地区名称,如 11北京,12天津,13河北...
        areaCodeMap.put("11", "北京市");
        areaCodeMap.put("12", "天津市");
        areaCodeMap.put("13", "河北省");
        areaCodeMap.put("14", "山西省");
        areaCodeMap.put("15", "内蒙古自治区");
        areaCodeMap.put("21", "辽宁省");
        areaCodeMap.put("22", "吉林省");
        areaCodeMap.put("23", "黑龙江省");
        areaCodeMap.put("31", "上海市");
        areaCodeMap.put("32", "江苏省");
        areaCodeMap.put("33", "浙江省");
        areaCodeMap.put("34", "安徽省");
        areaCodeMap.put("35", "福建省");
        areaCodeMap.put("36", "江西省");
        areaCodeMap.put("37", "山东省");
        areaCodeMap.put("41", "河南省");
        areaCodeMap.put("42", "湖北省");
        areaCodeMap.put("43", "湖南省");
        areaCodeMap.put("44", "广东省");
        areaCodeMap.put("45", "广西壮族自治区");
        areaCodeMap.put("46", "海南省");
        areaCodeMap.put("50", "重庆市");
        areaCodeMap.put("51", "四川省");
        areaCodeMap.put("52", "贵州省");
        areaCodeMap.put("53", "云南省");
        areaCodeMap.put("54", "西藏自治区");
        areaCodeMap.put("61", "陕西省");
        areaCodeMap.put("62", "甘肃省");
        areaCodeMap.put("63", "青海省");
        areaCodeMap.put("64", "宁夏回族自治区");
        areaCodeMap.put("65", "新疆维吾尔自治区");
        areaCodeMap.put("81", "香港特别行政区");
        areaCodeMap.put("82", "澳门特别行政区");
    }

    /**
     * Any prefix missing from the table, including a non-numeric one, yields 未知籍贯. That is the
     * same label used for absent or short IDs, so all these cases merge into one group.
     */
    public static String getAreaName(String code) {
        return areaCodeMap.getOrDefault(code, "未知籍贯");
    }

    /**
     * Pie slice row: a province-level name or one of the two catch-all labels, plus its count.
     */
    public static class BodyOutEntity extends CustomEntity {
        @Column(length = 20, name = "省级行政区划")
        String key_;

        @Column(length = 20, name = "数量")
        double value_;
    }

    @Override
    protected DataSet process(IHandle handle, EmptyEntity headIn, List<EmptyEntity> bodyIn)
            throws ServiceException, DataException {
        // 优先返回系统功能中配置的示例数据
        SysMenuList menus = new SysMenuList();
        // Looked up by this card's key; when present, no employee query runs.
        Optional<DataSet> sampleData = menus.getSampleData(handle, "CardHrNativePlaceRate");
        if (sampleData.isPresent()) {
            return sampleData.get().setOk();
        }

        DataSet dataOut = new DataSet();

        // In the mapping below, IDs that are empty or not exactly 18 characters long become 未知籍贯.
        // Unlike the ID completeness card, no format check is applied, so any 18-character value
        // contributes its first two characters.
        Set<PhrEntity> set = EntityQuery.findMany(handle, PhrEntity.class, where -> where
                .in("WorkStatus_", List.of(WorkStatusEnum.在职, WorkStatusEnum.试用)));

        /*
            地区编码对应的地区名称,如 11北京,12天津
            统计所有员工籍贯
            只显示前top的数量,多的归为其他
         */
        Map<String, Long> map = set.stream()
                .map(t -> Utils.isNotEmpty(t.getIDNumber_()) && t.getIDNumber_().length() == 18 ? getAreaName(t.getIDNumber_().substring(0, 2)) : "未知籍贯")
                .collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));

        // Sorted by count, descending. Groups with equal counts keep the iteration order of the
        // grouping map, which HashMap does not define.
        List<Entry<String, Long>> list = map.entrySet().stream().sorted(Comparator.comparing(Entry::getValue, Comparator.reverseOrder())).toList();
        // Running sum of the counts seen so far, including the current entry.
        int total = 0;
        // i is 1-based and stops at top or at the number of groups, whichever is smaller, so fewer
        // groups simply yield fewer slices.
        for (int i = 1; i <= top && i <= list.size(); i++) {
            Entry<String, Long> entry = list.get(i - 1);
            total += entry.getValue();
            // The catch-all applies only at the top-th slot, and only when there are more groups
            // than top.
            if (list.size() > top && i == top) {
                // total already includes this entry, so adding it back gives set.size() minus the
                // first top - 1 counts. For example, 100 employees in groups of 30, 20, 15, 10, 8,
                // 7, 6 and 4: at i = 5, total is 83, so the value is 100 - 83 + 8 = 25, which
                // equals 8 + 7 + 6 + 4.
                dataOut.append().setValue("key_", "其他籍贯").setValue("value_", set.size() - total + entry.getValue());
            } else {
                // Named slice with the group's own count.
                dataOut.append().setValue("key_", entry.getKey()).setValue("value_", entry.getValue());
            }
        }

        // 将未知籍贯放到末位
        if (dataOut.locate("key_", "未知籍贯") && dataOut.recNo() != dataOut.size()) {
            // locate leaves the cursor on the matching row, and recNo is 1-based, so the row is
            // moved only when it is not already last. If 未知籍贯 was folded into 其他籍贯, locate finds
            // nothing and the order is left alone.
            DataRow current = dataOut.current();
            // The row is held in current before deletion so its values can be written back.
            dataOut.delete();
            // Appends a new last row and copies the saved values into it, which moves 未知籍贯 to the
            // end.
            dataOut.append().current().copyValues(current);
        }

        // 返回前端的数据
        return dataOut.setOk();

    }

}

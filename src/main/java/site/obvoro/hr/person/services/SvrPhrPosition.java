/*
 * Manages the position catalogue: listing, reading one, adding, editing, enabling or disabling,
 * and proposing the next free code. Each method takes the handle and the request head, works
 * through EntityOne or EntityMany, and returns a DataSet with state 1. Position names are kept
 * unique by checks in append and modify, and a position cannot be disabled while an employee row
 * still refers to it through Position_. download also calls a remote user service to turn the
 * creator and last-updater codes into names.
 */
package site.obvoro.hr.person.services;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.ado.EntityMany;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataQueryException;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;
import cn.cerc.mis.core.IService;
import cn.cerc.mis.core.LastModified;

import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import org.springframework.stereotype.Component;

import site.obvoro.common.admin.AdminServices;
import site.obvoro.common.admin.CenterToken;
import site.obvoro.common.hr.entity.PhrEntity;
import site.obvoro.common.hr.entity.PhrPositionEntity;

@LastModified(name = "李明", date = "2023-09-26")
@Component
public class SvrPhrPosition implements IService {

    /**
     * Enable_ filters by exact value when given; SearchText_ adds a condition that matches the
     * text against code, name or remark.
     */
    public DataSet search(IHandle handle, DataRow headIn) {
        return EntityMany
                .open(handle, PhrPositionEntity.class, sql -> {
                    if (headIn.hasValue("Enable_")) {
                        sql.eq("Enable_", headIn.getString("Enable_"));
                    }
                    if (headIn.hasValue("SearchText_")) {
                        sql.AND().like("Code_", headIn.getString("SearchText_"), SqlWhere.LinkOptionEnum.All).or()
                                .like("Name_", headIn.getString("SearchText_"), SqlWhere.LinkOptionEnum.All).or()
                                .like("Remark_", headIn.getString("SearchText_"), SqlWhere.LinkOptionEnum.All);
                    }
                })
                .dataSet()
                .setState(1);
    }

    /**
     * Reads one position by Code_ and replaces its AppUser_ and UpdateUser_ codes with user names,
     * fetched in a single remote call that carries both codes. The set is taken out of storage
     * with disableStorage before those fields are overwritten.
     */
    @DataValidate(value = "Code_", message = "职位代码不允许为空！")
    public DataSet download(IHandle handle, DataRow headIn) throws ServiceExecuteException, DataQueryException {
        String code = headIn.getString("Code_");
        DataSet dataSet = EntityOne
                .open(handle, PhrPositionEntity.class, code)
                .isEmptyThrow(() -> new DataQueryException(String.format("%s 不存在，获取失败！", code)))
                .dataSet()
                .disableStorage();
        Map<String, String> map = AdminServices.TAppUserInfo.searchUsers
                .callRemote(new CenterToken(handle), DataRow
                        .of("create_code_", dataSet.getString("AppUser_"), "update_code_", dataSet.getString("UpdateUser_")))
                .getDataOutElseThrow()
                .toMap("Code_", "Name_");
        // Map.get yields null for a code the remote call did not return, so that field becomes
        // null rather than keeping the code. AppUser_ is still the original code when it is looked
        // up on the next line, because only UpdateUser_ has been replaced so far.
        dataSet.setValue("UpdateUser_", map.get(dataSet.getString("UpdateUser_")));
        dataSet.setValue("AppUser_", map.get(dataSet.getString("AppUser_")));

        return dataSet.setState(1);
    }

    /**
     * Updates the name, the remark and, when supplied, PostCoefficient_ of an existing position;
     * the code itself is never changed.
     */
    @DataValidates({
            @DataValidate(value = "Code_", message = "职位代码不允许为空！"),
            @DataValidate(value = "Name_", message = "职位名称不允许为空！")
    })
    public DataSet modify(IHandle handle, DataRow headIn) throws DataQueryException {
        String code = headIn.getString("Code_");
        String name = headIn.getString("Name_");

        EntityOne<PhrPositionEntity> position = EntityOne
                .open(handle, PhrPositionEntity.class, code)
                .isEmptyThrow(() -> new DataQueryException(String.format("%s 不存在，修改信息失败！", code)));

        // The duplicate-name check runs only when the name differs from the stored one; otherwise
        // the position's own row would match and reject an unchanged name.
        if (!Objects.equals(name, position.get().getName_()))
            EntityOne.open(handle, PhrPositionEntity.class, (Consumer<SqlWhere>) sql -> sql.eq("Name_", name))
                    .isPresentThrow(() -> new DataQueryException(String.format("%s 已存在！", name)));

        return position.update(item -> {
                    item.setName_(name);
                    item.setRemark_(headIn.getString("Remark_"));
                    // Omitting PostCoefficient_ keeps the stored value instead of overwriting it.
                    if (headIn.hasValue("PostCoefficient_")) {
                        item.setPostCoefficient_(headIn.getDouble("PostCoefficient_"));
                    }
                })
                .dataSet()
                .setState(1);
    }

    /**
     * Rejects a name already used by a position, then a code already taken, and only after both
     * checks inserts a new position with Enable_ set to true.
     */
    @DataValidates({
            @DataValidate(value = "Code_", message = "职位代码不允许为空！"),
            @DataValidate(value = "Name_", message = "职位名称不允许为空！")
    })
    public DataSet append(IHandle handle, DataRow headIn) throws DataQueryException {
        String code = headIn.getString("Code_");
        String name = headIn.getString("Name_");

        EntityOne.open(handle, PhrPositionEntity.class, (Consumer<SqlWhere>) sql -> sql.eq("Name_", name))
                .isPresentThrow(() -> new DataQueryException(String.format("%s 已存在！", name)));

        // isPresentThrow returns an EntityOne that is known to be empty at this point, and
        // orElseInsert then adds the row with the values below.
        EntityOne<PhrPositionEntity> entity = EntityOne
                .open(handle, PhrPositionEntity.class, code)
                .isPresentThrow(() -> new DataQueryException(String.format("%s 已存在，新增失败！", code)));

        entity.orElseInsert(item -> {
            item.setCode_(code);
            item.setName_(name);
            if (headIn.hasValue("PostCoefficient_")) {
                item.setPostCoefficient_(headIn.getDouble("PostCoefficient_"));
            }
            item.setRemark_(headIn.getString("Remark_"));
            item.setEnable_(true);
        });

        return entity.dataSet().setState(1);
    }

    @DataValidates({
            @DataValidate(value = "Code_", message = "职位代码不允许为空！"),
            @DataValidate(value = "Enable_", message = "状态代码不允许为空！")
    })
    public DataSet updateEnable(IHandle handle, DataRow headIn) throws DataQueryException {
        String code = headIn.getString("Code_");
        boolean enable = headIn.getBoolean("Enable_");

        // Only disabling is guarded: it fails if any employee row holds this code in Position_,
        // while enabling skips the check.
        if (!enable) {
            EntityMany.open(handle, PhrEntity.class, sql -> sql.eq("Position_", code))
                    .isPresentThrow(() -> new DataQueryException("该职位正在使用，无法停用！"));
        }

        return EntityOne
                .open(handle, PhrPositionEntity.class, code)
                .isEmptyThrow(() -> new DataQueryException(String.format("%s 不存在，修改状态失败！", code)))
                .update(entity -> entity.setEnable_(enable))
                .dataSet()
                .setState(1);
    }

    /**
     * Suggests the next code from the corporation's highest existing code, which is read as text
     * in descending order, limited to one row. With no positions yet, the default of 1 gives
     * P0001.
     */
    public DataSet getCode(IHandle handle, DataRow headIn) {
        int def = 1;
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select Code_ from %s", "p_hr_position");
        query.addWhere().eq("CorpNo_", handle.getCorpNo()).build();
        query.add("order by Code_ desc");
        query.setMaximum(1);
        query.openReadonly();
        // next code is the highest existing number plus one
        if (!query.eof()) {
            String code = query.getString("Code_");
            // The one-letter prefix is dropped before parsing, so P0041 becomes 41 and the
            // suggestion is P0042; %04d pads the number back to four digits.
            def = Integer.valueOf(code.substring(1, code.length())) + 1;
        }

        DataSet dataSet = new DataSet();
        dataSet.append();
        dataSet.setValue("Code_", String.format("P%04d", def));

        return dataSet.setState(1);
    }

    /**
     * Standalone entry point that only passes this class to ServiceSign.buildSourceCode; the
     * service methods do not use it.
     */
    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrPhrPosition.class);
    }


}

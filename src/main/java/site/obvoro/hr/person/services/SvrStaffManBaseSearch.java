/*
 * Looks up staff records by exact name, exact phone number or both, and returns them as a data
 * set. Each filter applies only when its request value is non-empty, so an empty request adds no
 * condition.
 */
package site.obvoro.hr.person.services;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.ServiceException;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.ado.CustomEntity;
import cn.cerc.mis.ado.EmptyEntity;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.core.CustomEntityService;

import java.util.List;

import javax.persistence.Column;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.hr.entity.PhrEntity;

@Component
@Scope("prototype")
public class  SvrStaffManBaseSearch extends CustomEntityService<SvrStaffManBaseSearch.HeadInEntity,
        EmptyEntity, EmptyEntity,EmptyEntity> {

    /**
     * Request header read by process; either field may be left empty.
     */
    public static class HeadInEntity extends CustomEntity {
        @Column(name = "员工名称", length = 15)
        String Name_;
        @Column(name = "联系电话", length = 20)
        String Mobile_;
    }

    @Override
    protected DataSet process(IHandle handle, HeadInEntity headIn, List<EmptyEntity> bodyIn)
            throws ServiceException, DataException {
        // Matching uses eq, so a partial name or number finds nothing, and when both fields are
        // given a row must match both.
        return EntityQuery.findDataSet(handle, PhrEntity.class, (sub) -> {
            if (!Utils.isEmpty(headIn.Name_)) {
                sub.eq("Name_", headIn.Name_);
            }

            if (!Utils.isEmpty(headIn.Mobile_)) {
                sub.eq("Mobile_", headIn.Mobile_);
            }
        }).disableStorage().setOk();
    }
}

/*
 * Sets one salary level, taken from the input head, on every employee listed in the input rows,
 * all inside a single transaction. Each row's StaffCode_ must match an existing PhrEntity. The
 * first missing one throws WorkingException before commit, so none of the updates are committed.
 */
package site.obvoro.hr.salary.services;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.ado.EntityOne;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.IService;
import cn.cerc.mis.security.Operators;
import cn.cerc.mis.security.Permission;

import org.springframework.stereotype.Component;

import site.obvoro.common.core.WorkingException;
import site.obvoro.common.hr.entity.PhrEntity;

@Component
public class SvrSetSalaryLevel implements IService {

    @Permission("hr.data.maintain")
    @Operators("update")
    public DataSet modifySalaryLevel(IHandle handle, DataSet dataIn) throws WorkingException {
        String salaryLevel = dataIn.head().getString("SalaryLevel_");
        try (Transaction tx = new Transaction(handle)) {
            // fetch walks the rows in order; with no rows the loop is skipped and the commit
            // changes nothing.
            while (dataIn.fetch()) {
                String staffCode = dataIn.getString("StaffCode_");
                EntityOne.open(handle, PhrEntity.class, staffCode)
                        .isEmptyThrow(() -> new WorkingException(String.format("员工%s 不存在，修改薪资等级失败！", staffCode)))
                        .update(item -> {
                            item.setSalaryLevel_(salaryLevel);
                        });
            }
            tx.commit();
        }
        // The returned DataSet carries no data and only signals success through its state.
        return new DataSet().setState(1);
    }

    public static void main(String[] args) {
        ServiceSign.buildSourceCode(SvrSetSalaryLevel.class);
    }
}

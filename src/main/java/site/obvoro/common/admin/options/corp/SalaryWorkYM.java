package site.obvoro.common.admin.options.corp;

import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.IHandle;
import site.obvoro.common.admin.AdminServices;
import site.obvoro.common.admin.CenterToken;

/**
 * The company option "salary work month" (yyyyMM), kept on the central server; the month before the
 * current one when it is not set.
 */
@Component
public class SalaryWorkYM {

    public static String value(IHandle handle) {
        String value = AdminServices.TAppVineOptions.getOptionValue.callRemote(new CenterToken(handle),
                DataRow.of("CorpNo_", handle.getCorpNo(), "Code_", SalaryWorkYM.class.getSimpleName())).dataOut()
                .getString("Value_");
        return value.isEmpty() ? new FastDate().inc(Datetime.DateType.Month, -1).getYearMonth() : value;
    }

    public String getKey() {
        return SalaryWorkYM.class.getSimpleName();
    }

    public String getTitle() {
        return "薪资工作年月";
    }
}

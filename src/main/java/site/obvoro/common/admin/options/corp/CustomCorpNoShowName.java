package site.obvoro.common.admin.options.corp;

import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.IHandle;
import site.obvoro.common.admin.AdminServices;
import site.obvoro.common.admin.CenterToken;

/**
 * The company option "name shown for the company", kept on the central server; the company number
 * when it is not set.
 */
@Component
public class CustomCorpNoShowName {

    public String getValue(IHandle handle) {
        String value = AdminServices.TAppVineOptions.getOptionValue.callRemote(new CenterToken(handle),
                DataRow.of("CorpNo_", handle.getCorpNo(), "Code_", CustomCorpNoShowName.class.getSimpleName()))
                .dataOut().getString("Value_");
        return value.isEmpty() ? handle.getCorpNo() : value;
    }
}

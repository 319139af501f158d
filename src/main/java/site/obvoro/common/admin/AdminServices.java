/*
 * Names the remote services of the central administration server, grouped by the service class
 * that answers them; each constant is a ServiceSign named after that class and one of its methods,
 * such as "SvrQRCode.create", and is called with a CenterToken built from the caller's handle.
 */
package site.obvoro.common.admin;

import cn.cerc.mis.client.ServiceSign;

/**
 * The services of the central administration server, called with a CenterToken.
 */
public class AdminServices {

    public static class SvrQRCode {
        public static final ServiceSign create = new ServiceSign("SvrQRCode.create");
        public static final ServiceSign download = new ServiceSign("SvrQRCode.download");
        public static final ServiceSign scanCodeNoJudgment = new ServiceSign("SvrQRCode.scanCodeNoJudgment");
    }

    public static class TAppUserInfo {
        public static final ServiceSign searchUsers = new ServiceSign("TAppUserInfo.searchUsers");
        public static final ServiceSign userList = new ServiceSign("TAppUserInfo.userList");
    }

    /**
     * The option classes call getOptionValue with CorpNo_ and Code_, read Value_ from dataOut, and
     * treat an empty value as not set.
     */
    public static class TAppVineOptions {
        public static final ServiceSign getOptionValue = new ServiceSign("TAppVineOptions.getOptionValue");
        public static final ServiceSign saveOption = new ServiceSign("TAppVineOptions.saveOption");
    }

    public static class SvrSystemCustomField {
        public static final ServiceSign search = new ServiceSign("SvrSystemCustomField.search");
    }
}

/*
 * Holds ServiceSign constants, grouped in nested classes, that name finance services by
 * "Class.method" strings so other modules can call them through the constant.
 */
package site.obvoro.common.finance;

import cn.cerc.mis.client.ServiceSign;

/**
 * The services of the finance module that this module calls.
 */
public class FinanceServices {

    /**
     * Its string names the append method of the accounting object service.
     */
    public static class SvrAccountingObj {
        public static final ServiceSign append = new ServiceSign("SvrAccountingObj.append");
    }

    public static class SvrSalarySummary {
        public static final ServiceSign search = new ServiceSign("SvrSalarySummary.search");
        public static final ServiceSign yearMonthTotal = new ServiceSign("SvrSalarySummary.yearMonthTotal");
        public static final ServiceSign wareToAccBook = new ServiceSign("SvrSalarySummary.wareToAccBook");
    }
}

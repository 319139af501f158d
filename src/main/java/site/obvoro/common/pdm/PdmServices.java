package site.obvoro.common.pdm;

import cn.cerc.mis.client.ServiceSign;

/**
 * The services of the pdm module that this module calls.
 */
public class PdmServices {

    public static class SvrImage {
        public static final ServiceSign append = new ServiceSign("SvrImage.append");
    }
}

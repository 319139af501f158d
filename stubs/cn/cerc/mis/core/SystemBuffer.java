// Stand-in for the framework's system buffer kinds.
package cn.cerc.mis.core;

import cn.cerc.mis.other.IBufferKey;

public class SystemBuffer {
    public enum Token implements IBufferKey {
        DeviceInfo
    }
}

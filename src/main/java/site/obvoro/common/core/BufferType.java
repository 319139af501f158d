package site.obvoro.common.core;

import cn.cerc.mis.other.IBufferKey;

/**
 * Buffer kinds of the site: getUserForm keeps a user's values for one form between requests.
 */
public enum BufferType implements IBufferKey {
    getUserForm
}

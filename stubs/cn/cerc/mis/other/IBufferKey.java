// Stand-in for the framework's buffer kind: enums such as the site's BufferType name a buffer family.
package cn.cerc.mis.other;

public interface IBufferKey {
    String name();
}

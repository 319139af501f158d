// Stand-in for the framework's description of one field: its code and name.
package cn.cerc.db.core;

public class FieldMeta {
    private final String code;
    private String name;

    public FieldMeta(String code) {
        this.code = code;
        this.name = code;
    }

    public String code() {
        return code;
    }

    public String name() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

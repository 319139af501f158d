// Stand-in for the framework's database kinds.
package cn.cerc.db.core;

public enum SqlServerType {
    Mysql
}

// Stand-in for the framework's menu groups.
package cn.cerc.mis.security;

public enum MenuGroupEnum {
    基本设置, 日常操作, 管理报表, 管理模组, 选购菜单
}

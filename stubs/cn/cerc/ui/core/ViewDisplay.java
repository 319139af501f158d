// Stand-in for the framework's display states of a search block; passed as the ordinal, 0 is always
// shown.
package cn.cerc.ui.core;

public enum ViewDisplay {
    强制显示, 选择显示, 默认隐藏
}

// Stand-in for the framework's alignments of a table column.
package cn.cerc.ui.ssr.core;

public enum AlginEnum {
    left, center, right
}

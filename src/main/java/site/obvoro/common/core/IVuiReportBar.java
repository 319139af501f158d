package site.obvoro.common.core;

/**
 * A report card drawn as a 柱状图.
 */
public interface IVuiReportBar extends IVuiReport {
}

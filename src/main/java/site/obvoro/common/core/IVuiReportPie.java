package site.obvoro.common.core;

/**
 * A report card drawn as a 饼图.
 */
public interface IVuiReportPie extends IVuiReport {
}

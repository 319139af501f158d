package site.obvoro.common.core;

/**
 * A report card drawn as a 一组数字.
 */
public interface IVuiReportGroup extends IVuiReport {
}

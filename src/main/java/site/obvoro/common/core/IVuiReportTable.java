package site.obvoro.common.core;

/**
 * A report card drawn as a 表格.
 */
public interface IVuiReportTable extends IVuiReport {
}

package site.obvoro.common.core;

/**
 * A report card drawn as a 折线图.
 */
public interface IVuiReportLine extends IVuiReport {
}

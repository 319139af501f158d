// Stand-in for the framework's kinds of date inputs.
package cn.cerc.ui.ssr.form;

public enum DatetimeKindEnum {
    Date, YearMonth, Datetime
}

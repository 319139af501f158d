// Stand-in for the framework's date value (a Datetime at the start of a day).
package cn.cerc.db.core;

import java.time.LocalDate;

public class FastDate extends Datetime {

    public FastDate() {
        super(LocalDate.now().atStartOfDay());
    }

    public FastDate(String text) {
        super(new Datetime(text).isEmpty() ? null : new Datetime(text).asLocalDateTime().toLocalDate().atStartOfDay());
    }

    @Override
    public FastDate inc(DateType type, int offset) {
        return new FastDate(super.inc(type, offset).getDate());
    }

    @Override
    public String toString() {
        return format("yyyy-MM-dd");
    }
}

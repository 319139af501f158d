// Part of the stand-in for the framework's components: an owner whose current record its fields
// show and fill.
package cn.cerc.ui.core;

import cn.cerc.db.core.DataRow;

public interface IRecordSource {
    DataRow current();
}

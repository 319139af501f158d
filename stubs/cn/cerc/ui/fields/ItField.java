// Stand-in for the framework's row-number column.
package cn.cerc.ui.fields;

import cn.cerc.db.core.DataRow;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.grid.DataGrid;

public class ItField extends AbstractField {

    public ItField(UIComponent owner) {
        super(owner, "序", "_it_", 2);
    }

    @Override
    public String getText(DataRow row) {
        for (UIComponent owner = getOwner(); owner != null; owner = owner.getOwner())
            if (owner instanceof DataGrid)
                return String.valueOf(((DataGrid) owner).getDataSet().recNo());
        return "";
    }
}

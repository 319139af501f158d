// Stand-in for the framework's card list: one card per record of the data set, its blocks drawn
// with the data set's cursor on that record.
package cn.cerc.ui.ssr.block;

import cn.cerc.db.core.DataSet;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class VuiChunk extends UIComponent {
    private DataSet dataSet = new DataSet();

    public VuiChunk(UIComponent owner) {
        super(owner);
    }

    public VuiChunk dataSet(DataSet dataSet) {
        this.dataSet = dataSet;
        return this;
    }

    public VuiChunk strict(boolean strict) {
        return this;
    }

    public SsrBlockStyleDefault defaultStyle() {
        return new SsrBlockStyleDefault();
    }

    @Override
    public void output(HtmlWriter html) {
        dataSet.first();
        while (dataSet.fetch()) {
            html.print("<div class=\"chunk\">");
            for (UIComponent block : getComponents())
                ((VuiBlock) block).outputRecord(html, dataSet);
            html.println("</div>");
        }
    }
}

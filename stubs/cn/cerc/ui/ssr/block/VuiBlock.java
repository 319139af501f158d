// Part of the stand-in for the framework's card list: a line of a card holding slots.
package cn.cerc.ui.ssr.block;

import cn.cerc.db.core.DataSet;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public abstract class VuiBlock extends UIComponent {
    private final SsrBlockField[] slots;

    protected VuiBlock(VuiChunk owner, int size) {
        super(owner);
        this.slots = new SsrBlockField[size];
    }

    protected void setSlot(int index, SsrBlockField slot) {
        slots[index] = slot;
    }

    public void outputRecord(HtmlWriter html, DataSet dataSet) {
        html.print("<div class=\"block\">");
        for (SsrBlockField slot : slots)
            if (slot != null)
                slot.output(html, dataSet);
        html.print("</div>");
    }
}

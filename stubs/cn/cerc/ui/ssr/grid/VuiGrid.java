// Stand-in for the framework's table: a row per record of the data set, with the cursor on that
// record while its columns are written.
package cn.cerc.ui.ssr.grid;

import java.util.ArrayList;
import java.util.List;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/**
 * Writes a header row of column titles, then moves the data set to its first record and writes one
 * row for each fetched record.
 */
public class VuiGrid extends UIComponent {
    private final List<SsrGridField> blocks = new ArrayList<>();
    private final VuiTemplate template = new VuiTemplate();
    private DataSet dataSet = new DataSet();

    public VuiGrid(UIComponent owner) {
        super(owner);
    }

    public VuiGrid dataSet(DataSet dataSet) {
        this.dataSet = dataSet;
        return this;
    }

    public VuiGrid templateId(String templateId) {
        return this;
    }

    public SsrGridStyleDefault defaultStyle() {
        return new SsrGridStyleDefault();
    }

    public SsrGridField addBlock(SsrGridField block) {
        blocks.add(block);
        return block;
    }

    public List<VuiTemplate> template() {
        return List.of(template);
    }

    public void loadConfig(IHandle handle) {
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<table class=\"dbgrid\"><tr>");
        blocks.forEach(block -> html.print("<th>%s</th>", HtmlWriter.escape(block.title())));
        html.println("</tr>");
        dataSet.first();
        while (dataSet.fetch()) {
            html.print("<tr>");
            blocks.forEach(block -> block.output(html, dataSet));
            html.println("</tr>");
        }
        html.println("</table>");
    }
}

// Stand-in for the framework's grid: a table of the data set's records, the master line's fields as
// columns and each further line drawn under every record when visible.
package cn.cerc.ui.grid;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.IRecordSource;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.grid.lines.AbstractGridLine;
import cn.cerc.ui.grid.lines.GridLine;

public class DataGrid extends UIComponent implements IRecordSource {
    private DataSet dataSet = new DataSet();
    private final List<AbstractGridLine> lines = new ArrayList<>();
    private Consumer<AbstractGridLine> beforeOutput;

    public DataGrid(UIComponent owner) {
        super(owner);
        lines.add(new GridLine(this));
    }

    @Override
    public void addComponent(UIComponent component) {
        if (component instanceof AbstractField)
            getMasterLine().addComponent(component);
        else
            super.addComponent(component);
    }

    public DataGrid setDataSet(DataSet dataSet) {
        this.dataSet = dataSet;
        return this;
    }

    public DataSet getDataSet() {
        return dataSet;
    }

    @Override
    public DataRow current() {
        return dataSet.current();
    }

    public AbstractGridLine getMasterLine() {
        return lines.get(0);
    }

    public AbstractGridLine addLine() {
        return getLine(lines.size());
    }

    public AbstractGridLine getLine(int index) {
        while (lines.size() <= index)
            lines.add(new GridLine(this));
        return lines.get(index);
    }

    public void setBeforeOutput(Consumer<AbstractGridLine> beforeOutput) {
        this.beforeOutput = beforeOutput;
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<table class=\"dbgrid\"><tr>");
        for (AbstractField field : getMasterLine().getFields())
            html.print("<th>%s</th>", HtmlWriter.escape(field.getTitle()));
        html.println("</tr>");
        dataSet.first();
        while (dataSet.fetch()) {
            for (AbstractGridLine line : lines) {
                if (line != getMasterLine()) {
                    line.setVisible(true);
                    if (beforeOutput != null)
                        beforeOutput.accept(line);
                }
                if (line.isVisible())
                    line.outputRow(html, dataSet.current());
            }
        }
        html.println("</table>");
    }
}

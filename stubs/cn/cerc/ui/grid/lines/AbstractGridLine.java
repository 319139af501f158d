// Stand-in for the framework's grid line: fields drawn as one table row of a record, each in a cell.
package cn.cerc.ui.grid.lines;

import java.util.ArrayList;
import java.util.List;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.grid.DataGrid;

public abstract class AbstractGridLine extends UIComponent {
    private final DataGrid grid;
    private final List<AbstractField> fields = new ArrayList<>();
    private final List<RowCell> cells = new ArrayList<>();

    public AbstractGridLine(DataGrid grid) {
        super(grid);
        this.grid = grid;
    }

    @Override
    public void addComponent(UIComponent component) {
        if (component instanceof AbstractField) {
            fields.add((AbstractField) component);
            cells.add(new RowCell());
        } else
            super.addComponent(component);
    }

    public List<AbstractField> getFields() {
        return fields;
    }

    /** Puts the fields in this line too. */
    public AbstractGridLine addItem(AbstractField... items) {
        for (AbstractField item : items) {
            fields.add(item);
            cells.add(new RowCell());
        }
        return this;
    }

    public AbstractGridLine setTable(boolean table) {
        return this;
    }

    public RowCell getCell(int index) {
        return cells.get(index);
    }

    public DataSet dataSet() {
        return grid.getDataSet();
    }

    public void outputRow(HtmlWriter html, DataRow row) {
        html.print("<tr>");
        for (int i = 0; i < fields.size(); i++) {
            int span = cells.get(i).getColSpan();
            html.print("<td data-field=\"%s\"%s>", HtmlWriter.escape(fields.get(i).getField()),
                    span > 1 ? " colspan=\"" + span + "\"" : "");
            fields.get(i).outputCell(html, row);
            html.print("</td>");
        }
        html.println("</tr>");
    }
}

// Part of the stand-in for the framework's grid: the cell of one field in a line.
package cn.cerc.ui.grid.lines;

public class RowCell {
    private int colSpan = 1;

    public void setColSpan(int colSpan) {
        this.colSpan = colSpan;
    }

    public int getColSpan() {
        return colSpan;
    }
}

// Part of the stand-in for the framework's grid: the plain line the grid creates.
package cn.cerc.ui.grid.lines;

import cn.cerc.ui.grid.DataGrid;

public class GridLine extends AbstractGridLine {

    public GridLine(DataGrid grid) {
        super(grid);
    }
}

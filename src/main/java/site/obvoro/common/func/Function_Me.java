/*
 * Evaluates me() against one row held in the instance: the caller sets the default field once and
 * then swaps in each row with setCurrent before evaluating, so every result comes from whichever
 * row was set last.
 */
package site.obvoro.common.func;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Handle;
import cn.cerc.db.core.IHandle;
import site.obvoro.common.func.impl.FunctionAnalyzeImpl;

/**
 * me(): the default field of the row being computed; me(#col): the value of that column of it.
 */
public class Function_Me extends Handle implements FunctionAnalyzeImpl {
    private final String tableCode;
    private String defaultField;
    /**
     * Starts as an empty row, so a call made before setCurrent reads from a row that holds no
     * values.
     */
    private DataRow current = new DataRow();

    public Function_Me(IHandle handle, String tableCode) {
        super(handle);
        this.tableCode = tableCode;
    }

    public void setDefaultField(String defaultField) {
        this.defaultField = defaultField;
    }

    public void setCurrent(DataRow current) {
        this.current = current;
    }

    @Override
    public String name() {
        return "me";
    }

    @Override
    public String description() {
        return "me() 返回本表(" + tableCode + ")当前行的栏位值";
    }

    @Override
    public String process(FunctionManage manage, String formula) {
        // An empty argument text selects defaultField; any other text, such as "#col", is resolved
        // through the manager to that column's field code.
        String field = formula.isEmpty() ? defaultField : manage.columnOf(formula).getFCode_();
        return current.getString(field);
    }
}

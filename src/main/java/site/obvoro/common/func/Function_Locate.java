package site.obvoro.common.func;

import java.util.HashMap;
import java.util.Map;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Handle;
import cn.cerc.db.core.IHandle;
import site.obvoro.common.admin.entity.CustomFieldEntity;
import site.obvoro.common.func.impl.FunctionAnalyzeImpl;

/**
 * locate(#keyCol,key,#valueCol,default): in the table that holds the key column, the value column of
 * the row whose key column equals key; the default when there is no such row.
 */
public class Function_Locate extends Handle implements FunctionAnalyzeImpl {
    private final Map<String, DataSet> tables = new HashMap<>();

    public Function_Locate(IHandle handle) {
        super(handle);
    }

    /** The rows of a table that locate looks in; the query is opened when it is added. */
    public void addTable(String tableCode, DataSet dataSet) {
        if (dataSet instanceof cn.cerc.db.mysql.MysqlQuery)
            ((cn.cerc.db.mysql.MysqlQuery) dataSet).openReadonly();
        tables.put(tableCode, dataSet);
    }

    @Override
    public String name() {
        return "locate";
    }

    @Override
    public String description() {
        return "locate(#查找栏位,查找值,#取值栏位,默认值) 在其他表中查找取值";
    }

    @Override
    public String process(FunctionManage manage, String formula) {
        String[] args = formula.split(",");
        if (args.length != 4)
            throw new RuntimeException("参数异常");
        CustomFieldEntity key = manage.columnOf(args[0]);
        String valueField = manage.columnOf(args[2]).getFCode_();
        for (DataRow row : tables.getOrDefault(key.getTCode_(), new DataSet())) {
            if (row.getString(key.getFCode_()).equals(args[1].trim()))
                return row.getString(valueField);
        }
        return args[3].trim();
    }
}

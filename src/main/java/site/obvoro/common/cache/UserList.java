package site.obvoro.common.cache;

import cn.cerc.db.mysql.MysqlQuery;

/**
 * The users of the system, read from the user table.
 */
public class UserList {
    public static final String Table = "s_userinfo";

    /**
     * The display name of a user code; an unknown code answers the code itself.
     */
    public static String getName(String userCode) {
        if (userCode == null || userCode.isEmpty())
            return "";
        MysqlQuery query = new MysqlQuery(null);
        query.add("select Name_ from %s", Table);
        query.addWhere().eq("Code_", userCode).build();
        query.openReadonly();
        return query.eof() ? userCode : query.getString("Name_");
    }
}

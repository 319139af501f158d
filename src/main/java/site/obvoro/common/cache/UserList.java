package site.obvoro.common.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import cn.cerc.mis.ado.EntityOne;
import site.obvoro.common.admin.entity.UserInfoEntity;

/**
 * The users of the system, each read once from the user table.
 */
public class UserList {
    private final Map<String, Optional<UserInfoEntity>> items = new HashMap<>();

    public static UserList build() {
        return new UserList();
    }

    public Optional<UserInfoEntity> get(String userCode) {
        return items.computeIfAbsent(userCode,
                code -> Optional.ofNullable(EntityOne.open(null, UserInfoEntity.class, code).get()));
    }

    /**
     * The display name of a user code; an unknown code answers the code itself.
     */
    public static String getName(String userCode) {
        if (userCode == null || userCode.isEmpty())
            return "";
        return build().get(userCode).map(UserInfoEntity::getName_).orElse(userCode);
    }
}

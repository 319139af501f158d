// Stand-in for the framework's entity key annotation: the key fields, the first being the corp field
// when corpNo is true.
package cn.cerc.db.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EntityKey {
    boolean corpNo() default false;

    CacheLevelEnum cache() default CacheLevelEnum.Disabled;

    String[] fields() default {};
}

// Stand-in for the framework's application holder: the Spring context that forms and services are
// taken from, found by their class's simple name.
package cn.cerc.mis.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.context.ApplicationContext;

import cn.cerc.db.core.IHandle;

public class Application {
    private static ApplicationContext context;
    private static final Map<String, Class<?>> classes = new ConcurrentHashMap<>();

    public static void setContext(ApplicationContext applicationContext) {
        context = applicationContext;
        classes.clear();
        for (String name : context.getBeanDefinitionNames()) {
            Class<?> type = context.getType(name);
            if (type != null)
                classes.putIfAbsent(type.getSimpleName(), type);
        }
    }

    public static ApplicationContext getContext() {
        return context;
    }

    public static java.util.Collection<Class<?>> getBeanClasses() {
        return classes.values();
    }

    public static Class<?> getBeanClass(String simpleName) {
        return classes.get(simpleName);
    }

    public static <T> T getBean(Class<T> clazz) {
        return context.getBean(clazz);
    }

    /** A bean that acts for the handle's user. */
    public static <T> T getBean(IHandle handle, Class<T> clazz) {
        T bean = context.getBean(clazz);
        if (bean instanceof IHandle)
            ((IHandle) bean).setSession(handle.getSession());
        return bean;
    }
}

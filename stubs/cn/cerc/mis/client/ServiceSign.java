// Stand-in for the framework's service sign: "SvrXxx.method" names a service bean and its method.
// callLocal runs it in this process after the method's @DataValidate checks; a failure shows as
// state 0 with the message.
package cn.cerc.mis.client;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.CustomService;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;

public class ServiceSign {
    private static final Logger log = LoggerFactory.getLogger(ServiceSign.class);
    private final String id;
    private DataSet dataIn = new DataSet();
    private DataSet dataOut = new DataSet();

    public ServiceSign(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public ServiceSign callLocal(IHandle handle) {
        return callLocal(handle, new DataSet());
    }

    /** This program is its own central server, so a remote call runs here with the token's user. */
    public ServiceSign callRemote(IHandle token, DataRow headIn) {
        return callLocal(token, headIn);
    }

    public ServiceSign callRemote(IHandle token, DataSet dataIn) {
        return callLocal(token, dataIn);
    }

    public ServiceSign callLocal(IHandle handle, DataRow headIn) {
        DataSet in = new DataSet();
        in.head().copyValues(headIn);
        return callLocal(handle, in);
    }

    public ServiceSign callLocal(IHandle handle, DataSet dataIn) {
        ServiceSign result = new ServiceSign(id);
        result.dataIn = dataIn;
        dataIn.first();
        try {
            result.dataOut = run(handle, dataIn);
            if (result.dataOut.eof())
                result.dataOut.first();
            else
                result.dataOut.fetchFromStart();
        } catch (Exception e) {
            if (!(e instanceof cn.cerc.db.core.ServiceException || e instanceof cn.cerc.db.core.DataException))
                log.error("{} failed", id, e);
            result.dataOut = new DataSet().setMessage(e.getMessage() != null ? e.getMessage() : e.toString());
        }
        return result;
    }

    private DataSet run(IHandle handle, DataSet dataIn) throws Exception {
        int dot = id.indexOf('.');
        Class<?> clazz = Application.getBeanClass(id.substring(0, dot));
        if (clazz == null)
            throw new ClassNotFoundException("service not found: " + id);
        String methodName = id.substring(dot + 1);
        Method method = null;
        for (Method m : clazz.getMethods())
            if (m.getName().equals(methodName)
                    && m.getParameterCount() == (CustomService.class.isAssignableFrom(clazz) ? 0 : 2))
                method = m;
        if (method == null)
            throw new NoSuchMethodException("service not found: " + id);
        DataValidates checks = method.getAnnotation(DataValidates.class);
        DataValidate check = method.getAnnotation(DataValidate.class);
        for (DataValidate item : checks != null ? checks.value() : check != null ? new DataValidate[]{check} : new DataValidate[0]) {
            if (!dataIn.head().hasValue(item.value())) {
                String message = !item.message().isEmpty() ? item.message()
                        : (item.name().isEmpty() ? item.value() : item.name()) + "不允许为空！";
                return new DataSet().setMessage(message);
            }
        }
        Object bean = Application.getBean(clazz);
        Object result;
        try {
            if (bean instanceof CustomService) {
                CustomService service = (CustomService) bean;
                service.setSession(handle.getSession());
                service.setDataIn(dataIn);
                result = method.invoke(bean);
                return service.dataOut().setState(Boolean.TRUE.equals(result) ? 1 : 0);
            }
            Object arg = method.getParameterTypes()[1] == DataRow.class ? dataIn.head() : dataIn;
            result = method.invoke(bean, handle, arg);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
        if (result instanceof DataSet)
            return (DataSet) result;
        return new DataSet().setState(Boolean.TRUE.equals(result) ? 1 : 0);
    }

    public boolean isOk() {
        return dataOut.state() > 0;
    }

    public boolean isFail() {
        return !isOk();
    }

    public String message() {
        return dataOut.message();
    }

    public DataSet dataIn() {
        return dataIn;
    }

    public DataSet dataOut() {
        return dataOut;
    }

    public void isOkElseThrow() throws ServiceExecuteException {
        getDataOutElseThrow();
    }

    public DataSet getDataOutElseThrow() throws ServiceExecuteException {
        if (isFail())
            throw new ServiceExecuteException(message());
        return dataOut;
    }

    /** The key under which the input of this call is kept, so an export can run the same call again. */
    public String getExportKey() {
        String key = "export." + java.util.UUID.randomUUID();
        try (redis.clients.jedis.Jedis jedis = cn.cerc.db.redis.JedisFactory.getJedis()) {
            jedis.setex(key, cn.cerc.mis.other.MemoryBuffer.TIMEOUT, dataIn.json());
        }
        return key;
    }

    /** Prints the sign declarations of a service class's entry methods. */
    public static void buildSourceCode(Class<?> clazz) {
        for (Method m : clazz.getDeclaredMethods())
            if (java.lang.reflect.Modifier.isPublic(m.getModifiers()) && m.getParameterCount() == 2
                    && m.getParameterTypes()[0] == IHandle.class)
                System.out.printf("public static final ServiceSign %s = new ServiceSign(\"%s.%s\");%n", m.getName(),
                        clazz.getSimpleName(), m.getName());
    }
}

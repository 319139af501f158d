// Stand-in for the framework's typed service: execute fills the head entity (its fields named as
// the input head's fields) and the body entities from the input, then runs process.
package cn.cerc.mis.core;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.ServiceException;
import cn.cerc.mis.ado.CustomEntity;

public abstract class CustomEntityService<HeadIn extends CustomEntity, BodyIn extends CustomEntity, HeadOut extends CustomEntity, BodyOut extends CustomEntity>
        implements IService {

    protected abstract DataSet process(IHandle handle, HeadIn headIn, List<BodyIn> bodyIn)
            throws ServiceException, DataException;

    public DataSet execute(IHandle handle, DataSet dataIn) throws ServiceException, DataException {
        HeadIn headIn = fill(this.<HeadIn>typeArgument(0), dataIn.head());
        List<BodyIn> bodyIn = new ArrayList<>();
        for (DataRow row : dataIn)
            bodyIn.add(fill(this.<BodyIn>typeArgument(1), row));
        return process(handle, headIn, bodyIn);
    }

    /** The class of the output body's rows. */
    protected Class<BodyOut> getBodyOutClass() {
        return typeArgument(3);
    }

    @SuppressWarnings("unchecked")
    private <T> Class<T> typeArgument(int index) {
        return (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[index];
    }

    private static <T> T fill(Class<T> clazz, DataRow row) {
        try {
            var constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            T entity = constructor.newInstance();
            for (Field field : clazz.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || !row.has(field.getName()))
                    continue;
                field.setAccessible(true);
                Object value = row.getValue(field.getName());
                if (field.getType() == String.class)
                    field.set(entity, row.getString(field.getName()));
                else if (field.getType() == Integer.class || field.getType() == int.class)
                    field.set(entity, row.getInt(field.getName()));
                else if (field.getType() == Double.class || field.getType() == double.class)
                    field.set(entity, row.getDouble(field.getName()));
                else if (field.getType() == Boolean.class || field.getType() == boolean.class)
                    field.set(entity, row.getBoolean(field.getName()));
                else if (field.getType().isInstance(value))
                    field.set(entity, value);
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}

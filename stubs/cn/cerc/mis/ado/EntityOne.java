// Stand-in for the framework's single-entity access: opens the row of the caller's corp that matches
// the key values or the where clause, and updates, inserts or deletes it.
package cn.cerc.mis.ado;

import java.util.function.Consumer;
import java.util.function.Supplier;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlText;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.mysql.MysqlQuery;

public class EntityOne<T> {
    private final IHandle handle;
    private final EntityMeta<T> meta;
    private final MysqlQuery query;

    private EntityOne(IHandle handle, EntityMeta<T> meta, MysqlQuery query) {
        this.handle = handle;
        this.meta = meta;
        this.query = query;
        query.open();
    }

    public static <T> EntityOne<T> open(IHandle handle, Class<T> clazz, Object... keyValues) {
        EntityMeta<T> meta = new EntityMeta<>(clazz);
        return new EntityOne<>(handle, meta, meta.query(handle, keyValues));
    }

    public static <T> EntityOne<T> open(IHandle handle, Class<T> clazz, Consumer<SqlWhere> filter) {
        EntityMeta<T> meta = new EntityMeta<>(clazz);
        return new EntityOne<>(handle, meta, meta.query(handle, filter));
    }

    /** Opens the first row of the given SQL. */
    public static <T> EntityOne<T> open(IHandle handle, Class<T> clazz, SqlText sql) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add(sql.text());
        sql.params().forEach(query.sql()::addParam);
        query.setMaximum(sql.getMaximum() < 0 ? 1 : sql.getMaximum());
        return new EntityOne<>(handle, new EntityMeta<>(clazz), query);
    }

    public boolean isEmpty() {
        return query.eof();
    }

    public boolean isPresent() {
        return !isEmpty();
    }

    public <X extends Throwable> EntityOne<T> isEmptyThrow(Supplier<X> supplier) throws X {
        if (isEmpty())
            throw supplier.get();
        return this;
    }

    public <X extends Throwable> EntityOne<T> isPresentThrow(Supplier<X> supplier) throws X {
        if (isPresent())
            throw supplier.get();
        return this;
    }

    /** Inserts a new row filled by the action when none was found. */
    public EntityOne<T> orElseInsert(Consumer<T> action) {
        if (isEmpty()) {
            T entity = meta.newEntity();
            action.accept(entity);
            if (entity instanceof CustomEntity)
                ((CustomEntity) entity).onInsertPost(handle);
            query.append();
            meta.toRow(entity, query.current());
            query.post();
        }
        return this;
    }

    public T get() {
        if (isEmpty())
            return null;
        T entity = meta.toEntity(query.current());
        if (entity instanceof CustomEntity)
            ((CustomEntity) entity).setSaver(() -> {
                ((CustomEntity) entity).onUpdatePost(handle);
                query.edit();
                meta.toRow(entity, query.current());
                query.post();
            });
        return entity;
    }

    public EntityOne<T> update(Consumer<T> action) {
        if (isPresent()) {
            T entity = get();
            action.accept(entity);
            if (entity instanceof CustomEntity)
                ((CustomEntity) entity).onUpdatePost(handle);
            query.edit();
            meta.toRow(entity, query.current());
            query.post();
        }
        return this;
    }

    public void delete() {
        if (isPresent())
            query.delete();
    }

    public DataSet dataSet() {
        return query;
    }

    public DataRow current() {
        return query.current();
    }
}

// Stand-in for the framework's entity list access: the rows of the caller's corp that match the key
// values or the where clause, with inserts written to the table.
package cn.cerc.mis.ado;

import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Stream;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.SqlWhere;
import cn.cerc.db.mysql.MysqlQuery;

public class EntityMany<T> {
    private final IHandle handle;
    private final EntityMeta<T> meta;
    private final MysqlQuery query;

    private EntityMany(IHandle handle, EntityMeta<T> meta, MysqlQuery query) {
        this.handle = handle;
        this.meta = meta;
        this.query = query;
        query.open();
    }

    public static <T> EntityMany<T> open(IHandle handle, Class<T> clazz, Object... keyValues) {
        EntityMeta<T> meta = new EntityMeta<>(clazz);
        return new EntityMany<>(handle, meta, meta.query(handle, keyValues));
    }

    public static <T> EntityMany<T> open(IHandle handle, Class<T> clazz, Consumer<SqlWhere> filter) {
        EntityMeta<T> meta = new EntityMeta<>(clazz);
        return new EntityMany<>(handle, meta, meta.query(handle, filter));
    }

    public T insert(Consumer<T> action) {
        T entity = meta.newEntity();
        action.accept(entity);
        post(entity);
        return entity;
    }

    public void insert(java.util.List<T> entities) {
        entities.forEach(this::post);
    }

    /** Changes each entity and saves it. */
    public void updateAll(Consumer<T> action) {
        query.first();
        while (query.fetch()) {
            T entity = meta.toEntity(query.current());
            action.accept(entity);
            query.edit();
            meta.toRow(entity, query.current());
            query.post();
        }
    }

    public T newEntity() {
        return meta.newEntity();
    }

    /** Inserts the new entity, and its generated UID_ is set on it. */
    public void post(T entity) {
        if (entity instanceof CustomEntity)
            ((CustomEntity) entity).onInsertPost(handle);
        query.append();
        meta.toRow(entity, query.current());
        query.post();
        meta.set(entity, "UID_", query.current().getValue("UID_"));
    }

    public boolean isEmpty() {
        return query.eof();
    }

    public <X extends Throwable> EntityMany<T> isEmptyThrow(Supplier<X> supplier) throws X {
        if (isEmpty())
            throw supplier.get();
        return this;
    }

    public <X extends Throwable> EntityMany<T> isPresentThrow(Supplier<X> supplier) throws X {
        if (!isEmpty())
            throw supplier.get();
        return this;
    }

    public Stream<T> stream() {
        return query.records().stream().map(meta::toEntity);
    }

    public void deleteAll() {
        deleteIf(item -> true);
    }

    /** Deletes the rows whose entity passes the test. */
    public void deleteIf(Predicate<T> test) {
        query.first();
        while (query.fetch()) {
            if (test.test(meta.toEntity(query.current())))
                query.delete();
        }
    }

    public DataSet dataSet() {
        return query;
    }
}

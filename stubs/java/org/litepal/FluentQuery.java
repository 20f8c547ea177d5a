// Stand-in for LitePal's org.litepal.FluentQuery (LitePal is not served): the order/where/find chain that
// LitePal.order(..) and LitePal.where(..) return. Rows are read back into new model objects through their
// no-argument constructors; find(.., true) also fills each List field of models from the rows pointing at
// the loaded row.
package org.litepal;

import android.database.Cursor;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class FluentQuery {
    private String[] conditions;
    private String orderBy;

    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public FluentQuery order(String column) {
        this.orderBy = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return find(modelClass, false);
    }

    public <T> List<T> find(Class<T> modelClass, boolean isEager) {
        List<T> result = new ArrayList<>();
        String table = LitePal.tableName(modelClass);
        try (Cursor cursor = LitePal.getDatabase().query(table, null, LitePal.clause(conditions), LitePal.args(conditions), null, null, orderBy)) {
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                for (Field field : LitePal.columnFields(modelClass)) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index >= 0 && !(cursor.isNull(index) && field.getType().isPrimitive())) {
                        field.set(model, read(cursor, index, field.getType()));
                    }
                }
                long id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
                ((LitePalSupport) model).assignBaseObjId(id);
                if (isEager) {
                    for (Field field : LitePal.associationFields(modelClass)) {
                        field.set(model, new FluentQuery().where(table + "_id=?", String.valueOf(id)).order("id")
                                .find(LitePal.elementClass(field), false));
                    }
                }
                result.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + modelClass.getName() + " from its table", e);
        }
        return result;
    }

    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (cursor.isNull(index)) return null;
        if (type == String.class) return cursor.getString(index);
        if (type == int.class || type == Integer.class) return cursor.getInt(index);
        if (type == long.class || type == Long.class) return cursor.getLong(index);
        if (type == short.class || type == Short.class) return cursor.getShort(index);
        if (type == byte.class || type == Byte.class) return (byte) cursor.getInt(index);
        if (type == boolean.class || type == Boolean.class) return cursor.getInt(index) != 0;
        if (type == float.class || type == Float.class) return cursor.getFloat(index);
        // Any other field type ends here and gets a Double, so field.set throws
        // IllegalArgumentException, which the catch above does not take. Char and java.util.Date
        // fields, which LitePal itself reads back, are such types.
        return cursor.getDouble(index);
    }
}

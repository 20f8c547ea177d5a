// Stand-in for LitePal (org.litepal), which no registry serves: a small ORM over android.database.sqlite with
// only the members this program calls. One table per model class (its simple name in lower case) with an
// auto "id" column and one column per non-static, non-transient field of a simple type; a List field of
// LitePalSupport models is kept as an "<owner>_id" column in the element's table and loaded by find(.., true).
// The database is opened on the context given to initialize(Context), which the Application calls.
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LitePal {
    private static Context context;
    private static SQLiteDatabase database;
    private static final Set<Class<?>> checkedTables = new HashSet<>();

    public static void initialize(Context appContext) {
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            if (context == null) {
                throw new IllegalStateException("LitePal.initialize(Context) has not been called");
            }
            database = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
        }
        return database;
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static <T> List<T> findAll(Class<T> modelClass, boolean isEager) {
        return new FluentQuery().find(modelClass, isEager);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return getDatabase().delete(tableName(modelClass), clause(conditions), args(conditions));
    }

    public static int updateAll(Class<?> modelClass, ContentValues values, String... conditions) {
        return getDatabase().update(tableName(modelClass), values, clause(conditions), args(conditions));
    }

    /** The conditions' first element is the where clause with ? placeholders; the rest are its arguments. */
    static String clause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static String[] args(String[] conditions) {
        return conditions == null || conditions.length < 2 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    /** Creates the table of the class on first use, adds the columns an older table lacks, and the owner's
     *  "<owner>_id" column to the table of each model class that the class holds a List of. */
    public static synchronized String tableName(Class<?> modelClass) {
        String table = modelClass.getSimpleName().toLowerCase();
        if (checkedTables.add(modelClass)) {
            getDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
            for (Field field : columnFields(modelClass)) {
                addColumn(table, field.getName(), sqlType(field.getType()));
            }
            for (Field field : associationFields(modelClass)) {
                addColumn(tableName(elementClass(field)), table + "_id", "INTEGER");
            }
        }
        return table;
    }

    private static void addColumn(String table, String column, String type) {
        try (Cursor cursor = getDatabase().rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (cursor.moveToNext()) {
                if (column.equalsIgnoreCase(cursor.getString(cursor.getColumnIndexOrThrow("name")))) return;
            }
        }
        getDatabase().execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type);
    }

    static String sqlType(Class<?> type) {
        if (type == String.class) return "TEXT";
        if (type == float.class || type == double.class || type == Float.class || type == Double.class) return "REAL";
        return "INTEGER";
    }

    static boolean isSimple(Class<?> type) {
        return type.isPrimitive() && type != char.class && type != void.class || type == String.class
                || type == Integer.class || type == Long.class || type == Short.class || type == Byte.class
                || type == Boolean.class || type == Float.class || type == Double.class;
    }

    private static List<Field> fields(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = modelClass; c != null && c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()
                        && !field.getName().equalsIgnoreCase("id")) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    public static List<Field> columnFields(Class<?> modelClass) {
        List<Field> result = new ArrayList<>();
        for (Field field : fields(modelClass)) {
            if (isSimple(field.getType())) result.add(field);
        }
        return result;
    }

    public static List<Field> associationFields(Class<?> modelClass) {
        List<Field> result = new ArrayList<>();
        for (Field field : fields(modelClass)) {
            if (List.class.isAssignableFrom(field.getType()) && elementClass(field) != null) result.add(field);
        }
        return result;
    }

    public static Class<?> elementClass(Field listField) {
        Type type = listField.getGenericType();
        if (type instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (arg instanceof Class && LitePalSupport.class.isAssignableFrom((Class<?>) arg)) return (Class<?>) arg;
        }
        return null;
    }
}

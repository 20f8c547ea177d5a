// Stand-in for LitePal's org.litepal.crud.LitePalSupport (LitePal is not served): the base of the stored
// models, with save, saveOrUpdate, delete, isSaved and getBaseObjId over the table LitePal keeps for the class.
package org.litepal.crud;

import android.content.ContentValues;

import org.litepal.FluentQuery;
import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LitePalSupport {
    private long baseObjId;
    /** "<owner>_id" columns set when an owner holding this model in a List was saved before this model. */
    private final transient Map<String, Long> ownerIds = new ConcurrentHashMap<>();

    public long getBaseObjId() {
        return baseObjId;
    }

    public void assignBaseObjId(long id) {
        baseObjId = id;
    }

    public boolean isSaved() {
        return baseObjId > 0;
    }

    /** Inserts the model, or rewrites its row when it is saved already, and links the models of its List fields. */
    public boolean save() {
        String table = LitePal.tableName(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : LitePal.columnFields(getClass())) {
                Object value = field.get(this);
                if (value == null) values.putNull(field.getName());
                else if (value instanceof Boolean) values.put(field.getName(), (Boolean) value ? 1 : 0);
                else if (value instanceof Number && !(value instanceof Float || value instanceof Double)) values.put(field.getName(), ((Number) value).longValue());
                else if (value instanceof Number) values.put(field.getName(), ((Number) value).doubleValue());
                else values.put(field.getName(), value.toString());
            }
            for (Map.Entry<String, Long> owner : ownerIds.entrySet()) values.put(owner.getKey(), owner.getValue());
            if (isSaved()) {
                LitePal.getDatabase().update(table, values, "id=?", new String[]{String.valueOf(baseObjId)});
            } else {
                long id = LitePal.getDatabase().insert(table, null, values);
                if (id == -1) return false;
                baseObjId = id;
            }
            for (Field field : LitePal.associationFields(getClass())) {
                List<?> items = (List<?>) field.get(this);
                if (items == null) continue;
                for (Object item : items) {
                    LitePalSupport model = (LitePalSupport) item;
                    model.ownerIds.put(table + "_id", baseObjId);
                    if (model.isSaved()) {
                        ContentValues link = new ContentValues();
                        link.put(table + "_id", baseObjId);
                        LitePal.getDatabase().update(LitePal.tableName(model.getClass()), link, "id=?", new String[]{String.valueOf(model.baseObjId)});
                    }
                }
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Rewrites every row that matches the conditions with this model's values, or inserts it when none match. */
    public boolean saveOrUpdate(String... conditions) {
        if (conditions == null || conditions.length == 0) return save();
        List<? extends LitePalSupport> rows = LitePal.where(conditions).find(getClass());
        if (rows.isEmpty()) return save();
        for (LitePalSupport row : rows) {
            baseObjId = row.baseObjId;
            save();
        }
        return true;
    }

    public int delete() {
        if (!isSaved()) return 0;
        int rows = LitePal.getDatabase().delete(LitePal.tableName(getClass()), "id=?", new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return rows;
    }
}

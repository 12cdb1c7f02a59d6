// Stand-in for ActiveAndroid (no registry serves it): a row of a model's table, saved by id.
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public abstract class Model {

    /**
     * The row id; null until the model is saved or loaded.
     */
    transient Long id;

    public final Long getId() {
        return id;
    }

    public final Long save() {
        TableInfo info = TableInfo.of(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        ContentValues values = info.toValues(this);
        if (id == null || db.update(info.tableName, values, info.idName + "=?", new String[]{id.toString()}) == 0) {
            if (id != null) {
                values.put(info.idName, id);
            }
            id = db.insert(info.tableName, null, values);
        }
        return id;
    }

    public final void delete() {
        if (id != null) {
            TableInfo info = TableInfo.of(getClass());
            ActiveAndroid.getDatabase().delete(info.tableName, info.idName + "=?", new String[]{id.toString()});
        }
    }
}

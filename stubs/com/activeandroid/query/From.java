// Stand-in for ActiveAndroid (no registry serves it): the FROM part of a select or a delete, with
// its WHERE clause, arguments bound as text (booleans as 1/0), and ORDER BY.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class From {

    private final Class<? extends Model> table;
    private final boolean delete;
    private String where;
    private final List<Object> arguments = new ArrayList<>();
    private String orderBy;

    From(Class<? extends Model> table, boolean delete) {
        this.table = table;
        this.delete = delete;
    }

    public From where(String clause, Object... args) {
        where = where == null ? clause : "(" + where + ") AND (" + clause + ")";
        for (Object arg : args) {
            arguments.add(arg);
        }
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    static String[] bind(List<Object> args) {
        String[] values = new String[args.size()];
        for (int i = 0; i < values.length; i++) {
            Object arg = args.get(i);
            values[i] = arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : String.valueOf(arg);
        }
        return values;
    }

    /**
     * The rows of a select (never null), or nothing after a delete.
     */
    public <T extends Model> List<T> execute() {
        TableInfo info = TableInfo.of(table);
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        List<T> models = new ArrayList<>();
        if (delete) {
            db.delete(info.getTableName(), where, bind(arguments));
            return models;
        }
        Cursor cursor = db.query(info.getTableName(), null, where, bind(arguments), null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                models.add(info.<T>fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    /**
     * The first row, or null.
     */
    public <T extends Model> T executeSingle() {
        List<T> models = execute();
        return models.isEmpty() ? null : models.get(0);
    }
}

// Stand-in for ActiveAndroid (no registry serves it): the SET and WHERE parts of an update; the SET
// arguments are bound first, then the WHERE arguments.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Set {

    private final Class<? extends Model> table;
    private final String set;
    private String where;
    private final List<Object> arguments = new ArrayList<>();

    Set(Class<? extends Model> table, String set, Object... args) {
        this.table = table;
        this.set = set;
        arguments.addAll(Arrays.asList(args));
    }

    public Set where(String where, Object... args) {
        this.where = where;
        arguments.addAll(Arrays.asList(args));
        return this;
    }

    public void execute() {
        String sql = "UPDATE " + TableInfo.of(table).getTableName() + " SET " + set + (where == null ? "" : " WHERE " + where);
        ActiveAndroid.getDatabase().execSQL(sql, From.bind(arguments));
    }
}

package com.ralrivex.android.database;

/**
 * Query descriptions used with FlexibleObject.
 */
public class SQLQuery {

    /**
     * Names a table and the WHERE clause (with its "?" arguments) that locates rows in it.
     */
    public static class Select {
        public final String tableName;
        public String where;
        public String[] whereArgs;

        public Select(String tableName) {
            this.tableName = tableName;
        }

        public Select setWhere(String where, String... whereArgs) {
            this.where = where;
            this.whereArgs = whereArgs;
            return this;
        }
    }
}

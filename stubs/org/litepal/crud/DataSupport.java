// Stands in for LitePal 1.x (org.litepal.crud.DataSupport): one table per model class, one column per field.
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.tablemanager.Connector;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Base class of a model. The table is the model's simple class name in lower case, with an id
 * column and one column per non-static int, long, float, double, boolean or String field declared
 * by the model. Conditions are a WHERE clause with ? placeholders followed by its values.
 */
public class DataSupport {

    /**
     * The new row's id is never stored on the model here, while LitePal gives the saved model its
     * row id.
     */
    public boolean saveFast() {
        SQLiteDatabase db = open(getClass());
        return db.insert(tableName(getClass()), null, values(this, null)) != -1;
    }

    /**
     * As in LitePal 1.x, only the fields whose values differ from those of a new instance of the
     * model are written to the rows that match the conditions.
     */
    public int updateAll(String... conditions) {
        SQLiteDatabase db = open(getClass());
        ContentValues values;
        try {
            values = values(this, getClass().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        if (values.size() == 0) {
            return 0;
        }
        return db.update(tableName(getClass()), values, whereClause(conditions), args(conditions));
    }

    /**
     * Found models never get their row id here, unlike LitePal, which sets it on each model it
     * loads.
     */
    public static <T> List<T> findAll(Class<T> modelClass) {
        SQLiteDatabase db = open(modelClass);
        List<T> list = new ArrayList<T>();
        Cursor cursor = db.query(tableName(modelClass), null, null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                T model = modelClass.newInstance();
                for (Field field : columns(modelClass)) {
                    int index = cursor.getColumnIndex(field.getName());
                    if (index < 0 || cursor.isNull(index)) {
                        continue;
                    }
                    Class<?> type = field.getType();
                    if (type == int.class || type == Integer.class) {
                        field.set(model, cursor.getInt(index));
                    } else if (type == long.class || type == Long.class) {
                        field.set(model, cursor.getLong(index));
                    } else if (type == double.class || type == Double.class) {
                        field.set(model, cursor.getDouble(index));
                    } else if (type == float.class || type == Float.class) {
                        field.set(model, cursor.getFloat(index));
                    } else if (type == boolean.class || type == Boolean.class) {
                        field.set(model, cursor.getInt(index) != 0);
                    } else {
                        field.set(model, cursor.getString(index));
                    }
                }
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return open(modelClass).delete(tableName(modelClass), whereClause(conditions), args(conditions));
    }

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase();
    }

    static String whereClause(String[] conditions) {
        return conditions == null || conditions.length == 0 ? null : conditions[0];
    }

    static String[] args(String[] conditions) {
        if (conditions == null || conditions.length < 2) {
            return null;
        }
        String[] args = new String[conditions.length - 1];
        System.arraycopy(conditions, 1, args, 0, args.length);
        return args;
    }

    /**
     * Returns the database with the model's table created if it is missing.
     */
    static SQLiteDatabase open(Class<?> modelClass) {
        // Each call runs CREATE TABLE IF NOT EXISTS from the model's own fields, so a table
        // appears on first use; LitePal instead builds its tables from the classes listed in
        // litepal.xml.
        SQLiteDatabase db = Connector.getDatabase();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(tableName(modelClass))
                .append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(modelClass)) {
            Class<?> type = field.getType();
            String columnType = "TEXT";
            if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
                columnType = "REAL";
            } else if (type != String.class) {
                columnType = "INTEGER";
            }
            sql.append(", \"").append(field.getName()).append("\" ").append(columnType);
        }
        db.execSQL(sql.append(")").toString());
        return db;
    }

    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : modelClass.getDeclaredFields()) {
            Class<?> type = field.getType();
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            // Only these types become columns here, so java.util.Date fields, which LitePal
            // stores, are skipped when saving and loading.
            if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                    || type == double.class || type == Double.class || type == float.class
                    || type == Float.class || type == boolean.class || type == Boolean.class
                    || type == String.class) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    /**
     * The model's field values; with defaults given, only those that differ from the defaults.
     */
    private static ContentValues values(Object model, Object defaults) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(model.getClass())) {
                String name = field.getName();
                Object value = field.get(model);
                if (defaults != null && (value == null ? field.get(defaults) == null : value.equals(field.get(defaults)))) {
                    continue;
                }
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Integer) {
                    values.put(name, (Integer) value);
                } else if (value instanceof Long) {
                    values.put(name, (Long) value);
                } else if (value instanceof Double) {
                    values.put(name, (Double) value);
                } else if (value instanceof Float) {
                    values.put(name, (Float) value);
                } else if (value instanceof Boolean) {
                    values.put(name, ((Boolean) value) ? 1 : 0);
                } else {
                    values.put(name, (String) value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }
}

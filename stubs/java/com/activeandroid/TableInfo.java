// Part of the ActiveAndroid stand-in (not the real library): maps a Model class to its table
// (name from @Table, columns from @Column fields), and reads/writes rows with bound values.
// Used by Model, query.Select and query.Update.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class TableInfo {
	private static final ConcurrentHashMap<Class<?>, TableInfo> infos = new ConcurrentHashMap<Class<?>, TableInfo>();

	final Class<? extends Model> type;
	public final String name;
	private final List<Field> fields = new ArrayList<Field>();

	private TableInfo(Class<? extends Model> type) {
		this.type = type;
		Table table = type.getAnnotation(Table.class);
		name = table != null ? table.name() : type.getSimpleName();
		for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.isAnnotationPresent(Column.class)) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
	}

	public static TableInfo of(Class<? extends Model> type) {
		TableInfo info = infos.get(type);
		if (info == null) {
			info = new TableInfo(type);
			infos.put(type, info);
		}
		return info;
	}

	/** The open database, with this table created if it is missing. */
	public SQLiteDatabase database() {
		return ActiveAndroid.open(this);
	}

	String createSql() {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name)
				.append("\" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field f : fields) {
			Column col = f.getAnnotation(Column.class);
			sql.append(", \"").append(col.name()).append("\" ").append(sqlType(f.getType()));
			if (col.unique()) sql.append(" UNIQUE ON CONFLICT ").append(col.onUniqueConflict().name());
		}
		return sql.append(')').toString();
	}

	private static String sqlType(Class<?> t) {
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
		if (t == String.class) return "TEXT";
		// Everything else maps to INTEGER here, byte[] included, which ActiveAndroid stores as
		// BLOB.
		return "INTEGER";
	}

	ContentValues values(Model model) {
		ContentValues values = new ContentValues();
		try {
			for (Field f : fields) {
				String col = f.getAnnotation(Column.class).name();
				Object v = toSql(f.get(model));
				if (v == null) values.putNull(col);
				else if (v instanceof String) values.put(col, (String) v);
				else if (v instanceof Double || v instanceof Float) values.put(col, ((Number) v).doubleValue());
				else if (v instanceof Number) values.put(col, ((Number) v).longValue());
				else values.put(col, v.toString());
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	/** A Java value as bound to SQL: a Model becomes its Id, a boolean 1/0. */
	public static Object toSql(Object v) {
		if (v instanceof Model) return ((Model) v).getId();
		if (v instanceof Boolean) return (Boolean) v ? 1L : 0L;
		return v;
	}

	/** Runs a SELECT on this table and builds one model per row. */
	@SuppressWarnings("unchecked")
	public <T extends Model> List<T> query(String sql, Object[] args) {
		String[] sargs = new String[args == null ? 0 : args.length];
		for (int i = 0; i < sargs.length; i++) {
			Object v = toSql(args[i]);
			sargs[i] = v == null ? null : v.toString();
		}
		List<T> list = new ArrayList<T>();
		Cursor c = database().rawQuery(sql, sargs);
		try {
			while (c.moveToNext()) list.add((T) load(c));
		} finally {
			c.close();
		}
		return list;
	}

	@SuppressWarnings("unchecked")
	private Model load(Cursor c) {
		try {
			Constructor<? extends Model> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			Model m = ctor.newInstance();
			int idIdx = c.getColumnIndex("Id");
			if (idIdx >= 0 && !c.isNull(idIdx)) m.setId(c.getLong(idIdx));
			for (Field f : fields) {
				int i = c.getColumnIndex(f.getAnnotation(Column.class).name());
				if (i < 0) continue;
				// Enum and byte[] fields end in the throw below here, while ActiveAndroid loads
				// enums by name and byte[] as blobs.
				Class<?> t = f.getType();
				if (c.isNull(i)) {
					if (!t.isPrimitive()) f.set(m, null);
				} else if (t == String.class) f.set(m, c.getString(i));
				else if (t == int.class || t == Integer.class) f.set(m, c.getInt(i));
				else if (t == long.class || t == Long.class) f.set(m, c.getLong(i));
				else if (t == short.class || t == Short.class) f.set(m, c.getShort(i));
				else if (t == boolean.class || t == Boolean.class) f.set(m, c.getInt(i) != 0);
				else if (t == double.class || t == Double.class) f.set(m, c.getDouble(i));
				else if (t == float.class || t == Float.class) f.set(m, c.getFloat(i));
				else if (Model.class.isAssignableFrom(t)) {
					TableInfo ref = of((Class<? extends Model>) t);
					List<Model> found = ref.query("SELECT * FROM \"" + ref.name + "\" WHERE Id=?",
							new Object[] {c.getLong(i)});
					f.set(m, found.isEmpty() ? null : found.get(0));
				} else throw new IllegalArgumentException("Unsupported column type " + t + " of " + f);
			}
			return m;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot load " + type.getName(), e);
		}
	}
}

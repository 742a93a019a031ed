// Stand-in for ActiveAndroid's Update query builder (not the real library):
// new Update(C.class).set("A=?,B=?", a, b).where("Key=?", key).execute(); values are bound.
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

public final class Update {
	private final TableInfo table;

	public Update(Class<? extends Model> type) {
		table = TableInfo.of(type);
	}

	public Set set(String clause, Object... args) {
		return new Set(clause, args);
	}

	public final class Set {
		private final String setClause;
		private final List<Object> args = new ArrayList<Object>();
		private String where;

		Set(String clause, Object[] setArgs) {
			setClause = clause;
			add(setArgs);
		}

		private void add(Object[] more) {
			if (more != null) for (Object o : more) args.add(TableInfo.toSql(o));
		}

		public Set where(String clause, Object... whereArgs) {
			where = where == null ? "(" + clause + ")" : where + " AND (" + clause + ")";
			add(whereArgs);
			return this;
		}

		public void execute() {
			String sql = "UPDATE \"" + table.name + "\" SET " + setClause + (where != null ? " WHERE " + where : "");
			table.database().execSQL(sql, args.toArray());
		}
	}
}

// Stand-in for ActiveAndroid's Select query builder (not the real library):
// new Select().from(C.class).where("Col=?", arg).orderBy("Col ASC").execute() / executeSingle() / exists().
// Where clauses are ANDed; arguments are always bound as parameters.
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Select {

	public <T extends Model> From<T> from(Class<T> type) {
		return new From<T>(type);
	}

	public static final class From<T extends Model> {
		private final TableInfo table;
		private final StringBuilder where = new StringBuilder();
		private final List<Object> args = new ArrayList<Object>();
		private String orderBy;

		From(Class<T> type) {
			table = TableInfo.of(type);
		}

		public From<T> where(String clause, Object... whereArgs) {
			if (where.length() > 0) where.append(" AND ");
			where.append('(').append(clause).append(')');
			if (whereArgs != null) args.addAll(Arrays.asList(whereArgs));
			return this;
		}

		public From<T> orderBy(String order) {
			orderBy = order;
			return this;
		}

		private List<T> run(String limit) {
			StringBuilder sql = new StringBuilder("SELECT * FROM \"").append(table.name).append('"');
			if (where.length() > 0) sql.append(" WHERE ").append(where);
			if (orderBy != null) sql.append(" ORDER BY ").append(orderBy);
			if (limit != null) sql.append(" LIMIT ").append(limit);
			return table.query(sql.toString(), args.toArray());
		}

		public List<T> execute() {
			return run(null);
		}

		public T executeSingle() {
			List<T> rows = run("1");
			return rows.isEmpty() ? null : rows.get(0);
		}

		public boolean exists() {
			return !run("1").isEmpty();
		}
	}
}

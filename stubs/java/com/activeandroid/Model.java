// Stand-in for ActiveAndroid's Model (not the real library): a row of the table named by the
// subclass's @Table, with an autoincrement Id and the subclass's @Column fields.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

public abstract class Model {
	private Long mId;

	public final Long getId() {
		return mId;
	}

	final void setId(Long id) {
		mId = id;
	}

	/** Inserts this row (or updates it when it already has an Id) and returns its Id. */
	public final Long save() {
		TableInfo table = TableInfo.of(getClass());
		SQLiteDatabase db = table.database();
		android.content.ContentValues values = table.values(this);
		if (mId != null && db.update(table.name, values, "Id=?", new String[] {String.valueOf(mId)}) > 0) {
			return mId;
		}
		// ActiveAndroid only updates when an Id is set; here an update that hit no row falls
		// through to an insert.
		if (mId != null) values.put("Id", mId);
		long id = db.insertOrThrow(table.name, null, values);
		mId = id < 0 ? null : id;
		return mId;
	}
}

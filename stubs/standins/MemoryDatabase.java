/*
 * Part of the provider stand-ins (MediaProvider, ContactsProvider): opens an in-memory SQLite
 * database made from one CREATE TABLE statement.
 */
package standins;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class MemoryDatabase {

    private MemoryDatabase() {
    }

    static SQLiteDatabase open(Context context, final String createTable) {
        // A null name keeps the rows in memory only, so they are lost on close, unlike the stored
        // rows on a phone.
        return new SQLiteOpenHelper(context, null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(createTable);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }
}

/*
 * Stand-in for the phone's Contacts provider (authority "com.android.contacts"), a host part that
 * Robolectric lacks: contacts kept in SQLite, with query and update of a contact
 * (content://com.android.contacts/contacts/ID), and insert to add one. The start and the tests
 * register it with Robolectric.setupContentProvider, as a phone has it.
 */
package standins;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ContactsProvider extends ContentProvider {

    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = MemoryDatabase.open(getContext(), "CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                + " has_phone_number INTEGER DEFAULT 0, custom_ringtone TEXT)");
        return true;
    }

    static String contactId(Uri uri) {
        if (uri.getPathSegments().size() != 2 || !uri.getPathSegments().get(0).equals("contacts")) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return uri.getLastPathSegment();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The selection, its arguments and the sort order are ignored here, while a phone's
        // provider applies them.
        return db.query("contacts", projection, "_id=?", new String[]{contactId(uri)}, null, null, null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("contacts", null, values));
    }

    /** Sets the contact's custom_ringtone; the other values (raw_contact_id) name the row. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = new ContentValues();
        row.put("custom_ringtone", values.getAsString("custom_ringtone"));
        // The selection is ignored here too, unlike on a phone.
        return db.update("contacts", row, "_id=?", new String[]{contactId(uri)});
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.item/contact";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not used by the app");
    }
}

/*
 * Stand-in for the phone's MediaStore provider (authority "media"), a host part that Robolectric
 * lacks: the audio rows of the internal and external volumes, kept in SQLite, with insert,
 * update, query and getType. The start and the tests register it with
 * Robolectric.setupContentProvider, as a phone has it.
 */
package standins;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

public class MediaProvider extends ContentProvider {

    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The table lives only in memory, so its rows vanish with the provider, unlike the phone's
        // MediaStore, which keeps them on storage.
        db = MemoryDatabase.open(getContext(), "CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, volume TEXT NOT NULL,"
                + " _data TEXT, title TEXT, mime_type TEXT, _size INTEGER, artist TEXT,"
                + " is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER)");
        return true;
    }

    /** content://media/VOLUME/audio/media[/ID]: "internal", or "external" for any external volume. */
    static String volume(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.size() < 3 || !path.get(1).equals("audio") || !path.get(2).equals("media")) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        String volume = path.get(0);
        // Every volume name beginning with external is stored as plain external here, whereas the
        // phone's MediaStore keeps its external volumes apart.
        if (volume.startsWith("external")) {
            return "external";
        }
        if (volume.equals("internal")) {
            return volume;
        }
        throw new IllegalArgumentException("Unknown volume " + uri);
    }

    static boolean isItem(Uri uri) {
        return uri.getPathSegments().size() > 3;
    }

    static String where(Uri uri, String selection) {
        String where = isItem(uri) ? "volume=? AND _id=?" : "volume=?";
        return selection == null ? where : where + " AND (" + selection + ")";
    }

    static String[] whereArgs(Uri uri, String[] selectionArgs) {
        String[] args = isItem(uri) ? new String[]{volume(uri), uri.getLastPathSegment()} : new String[]{volume(uri)};
        return selectionArgs == null ? args : DatabaseUtils.appendSelectionArgs(args, selectionArgs);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query("audio", projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        if (!isItem(uri)) {
            return "vnd.android.cursor.dir/audio";
        }
        Cursor c = query(uri, new String[]{"mime_type"}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put("volume", volume(uri));
        long id = db.insert("audio", null, row);
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("audio", values, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deleting always throws in this stub, whereas the phone's MediaStore provider removes the
        // matching rows.
        throw new UnsupportedOperationException("Not used by the app");
    }
}

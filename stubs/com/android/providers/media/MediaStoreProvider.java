// Stand-in for the device's media store, which Robolectric does not have: a provider for the "media"
// authority that keeps the rows of the external images and video tables in memory. It answers query,
// insert and delete, with a selection of the form "column=?". Runs and tests register it as the device
// would have it (Robolectric.setupContentProvider); the app's manifest does not name it.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

    private static final String[] COLUMNS = {"_id", "_data", "mime_type", "datetaken"};
    private final Map<String, List<ContentValues>> tables = new HashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    private List<ContentValues> table(Uri uri) {
        List<ContentValues> rows = tables.get(uri.getPath());
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(uri.getPath(), rows);
        }
        return rows;
    }

    private static boolean matches(ContentValues row, String selection, String[] selectionArgs) {
        if (selection == null) return true;
        String column = selection.substring(0, selection.indexOf('=')).trim();
        return selectionArgs[0].equals(row.getAsString(column));
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : table(uri)) {
            if (!matches(row, selection, selectionArgs)) continue;
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long id = nextId++;
        row.put("_id", id);
        table(uri).add(row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int deleted = 0;
        for (Iterator<ContentValues> rows = table(uri).iterator(); rows.hasNext(); ) {
            if (matches(rows.next(), selection, selectionArgs)) {
                rows.remove();
                deleted++;
            }
        }
        return deleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("The app does not update media rows");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

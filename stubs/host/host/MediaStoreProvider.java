// Stands for the media store of an Android 10+ device (the provider behind the authority "media")
// on the Robolectric host: every inserted record is a real file at
// <media.dir>/<relative_path><_display_name> (another volume than the primary one in a folder of
// its name). Register it with Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    private static final String ID = MediaStore.MediaColumns._ID;
    private static final String RELATIVE_PATH = MediaStore.MediaColumns.RELATIVE_PATH;
    private static final String DISPLAY_NAME = MediaStore.MediaColumns.DISPLAY_NAME;

    /** Record n has the _id n + 1; a deleted record leaves null. */
    private final List<ContentValues> records = new ArrayList<>();
    private File root;

    @Override
    public boolean onCreate() {
        root = new File(System.getProperty("media.dir", new File(System.getProperty("java.io.tmpdir"), "media").getPath()));
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues record = new ContentValues(values);
        // The media store keeps folders with one trailing slash.
        String path = record.getAsString(RELATIVE_PATH);
        record.put(RELATIVE_PATH, path.endsWith("/") ? path : path + "/");
        record.put("volume", uri.getPathSegments().get(0));
        record.put(ID, records.size() + 1);
        // A name already taken in that folder becomes "name (1).ext", as on a device.
        String name = record.getAsString(DISPLAY_NAME);
        int dot = name.lastIndexOf('.') < 0 ? name.length() : name.lastIndexOf('.');
        for (int n = 1; file(record).exists(); n++) {
            record.put(DISPLAY_NAME, name.substring(0, dot) + " (" + n + ")" + name.substring(dot));
        }
        File file = file(record);
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        records.add(record);
        return ContentUris.withAppendedId(uri, records.size());
    }

    /**
     * A record's uri gives that record; a collection gives the records that the selection keeps:
     * column=? terms joined by AND, bound in order to selectionArgs, or column='value' terms,
     * which SQLite refuses when a lone quote ends the value early.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues record : find(uri, selection, selectionArgs)) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < row.length; i++) {
                row[i] = projection[i].equals(MediaStore.MediaColumns.SIZE) ? file(record).length() : record.get(projection[i]);
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<ContentValues> found = find(uri, null, null);
        if (found.size() != 1) {
            throw new FileNotFoundException("No item at " + uri);
        }
        return ParcelFileDescriptor.open(file(found.get(0)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> found = find(uri, selection, selectionArgs);
        for (ContentValues record : found) {
            records.set(record.getAsInteger(ID) - 1, null);
            file(record).delete();
        }
        return found.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the app updates no media record");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private List<ContentValues> find(Uri uri, String selection, String[] selectionArgs) {
        List<ContentValues> found = new ArrayList<>();
        String last = uri.getLastPathSegment();
        if (last.matches("\\d+")) {
            int id = Integer.parseInt(last);
            if (id <= records.size() && records.get(id - 1) != null) {
                found.add(records.get(id - 1));
            }
            return found;
        }
        for (ContentValues record : records) {
            if (record == null) {
                continue;
            }
            boolean keep = true;
            int arg = 0;
            for (String term : selection == null ? new String[0] : selection.split(" AND ")) {
                String[] pair = term.trim().split("=", 2);
                if (!pair[1].equals("?") && !pair[1].matches("'([^']|'')*'")) {
                    throw new SQLiteException("near \"" + pair[1] + "\": syntax error");
                }
                String value = pair[1].equals("?") ? selectionArgs[arg++] : pair[1].substring(1, pair[1].length() - 1).replace("''", "'");
                keep &= value.equals(record.getAsString(pair[0]));
            }
            if (keep) {
                found.add(record);
            }
        }
        return found;
    }

    private File file(ContentValues record) {
        String volume = record.getAsString("volume");
        File folder = volume.startsWith(MediaStore.VOLUME_EXTERNAL) ? root : new File(root, volume);
        return new File(new File(folder, record.getAsString(RELATIVE_PATH)), record.getAsString(DISPLAY_NAME));
    }
}

// Stand-in for the device's MediaStore (authority "media"), which Robolectric does not have: the
// tests and the start register it. It keeps one row per image (_id, _data, bucket_display_name,
// datetaken and whatever else an insert gives); query lists them, sorted by "<column> [ASC|DESC]";
// an insert without _data gets a file under the external Pictures folder, which openFile opens,
// so MediaStore.Images.Media.insertImage works.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    private final List<ContentValues> rows = new ArrayList<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    private ContentValues find(Uri uri) throws FileNotFoundException {
        long id = ContentUris.parseId(uri);
        for (ContentValues row : rows) {
            if (row.getAsLong(MediaStore.Images.Media._ID) == id) {
                return row;
            }
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Selection and its arguments are ignored, and every table of the authority shares these
        // rows, where the real provider filters by them and keeps images, video and audio apart.
        List<ContentValues> found = new ArrayList<>(rows);
        if (uri.getLastPathSegment().matches("\\d+")) {
            try {
                found = Collections.singletonList(find(uri));
            } catch (FileNotFoundException e) {
                found.clear();
            }
        }
        if (sortOrder != null) {
            final String[] order = sortOrder.trim().split("\\s+");
            Comparator<ContentValues> byColumn = new Comparator<ContentValues>() {
                @Override
                public int compare(ContentValues a, ContentValues b) {
                    // Sorts on one column read as a number, with missing or non-numeric values
                    // counting as 0, where the real provider takes any SQL ORDER BY.
                    Long x = a.getAsLong(order[0]);
                    Long y = b.getAsLong(order[0]);
                    return Long.compare(x == null ? 0 : x, y == null ? 0 : y);
                }
            };
            Collections.sort(found, order.length > 1 && order[1].equalsIgnoreCase("DESC") ? Collections.reverseOrder(byColumn) : byColumn);
        }
        String[] columns = projection != null ? projection : new String[]{MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_TAKEN};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (ContentValues row : found) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                values[i] = row.get(columns[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long id = nextId++;
        row.put(MediaStore.Images.Media._ID, id);
        if (!row.containsKey(MediaStore.Images.Media.DATA)) {
            File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            row.put(MediaStore.Images.Media.DATA, new File(pictures, "IMG_" + id + ".jpg").getPath());
        }
        File file = new File(row.getAsString(MediaStore.Images.Media.DATA));
        if (!row.containsKey(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)) {
            row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        }
        if (!row.containsKey(MediaStore.Images.Media.DATE_TAKEN)) {
            row.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        }
        rows.add(row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = new File(find(uri).getAsString(MediaStore.Images.Media.DATA));
        file.getParentFile().mkdirs();
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        try {
            find(uri).putAll(values);
            return 1;
        } catch (FileNotFoundException e) {
            return 0;
        }
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            // Removes the row but leaves its file on disk, which the real provider deletes; only a
            // uri ending in a row id is handled.
            return rows.remove(find(uri)) ? 1 : 0;
        } catch (FileNotFoundException e) {
            return 0;
        }
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }
}

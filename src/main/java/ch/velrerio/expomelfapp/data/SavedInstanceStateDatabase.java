/*
 * Persists one Java-serialized Hashtable of ExpoMELFData keyed by Long as a blob in an SQLite
 * table, and reads it back. The save method deletes every row, serializes the table and inserts it
 * as the only row. The load method reads the first row's blob and deserializes it, returning null
 * when nothing usable is stored. The inner helper creates the table on first open and drops and
 * recreates it on any version change, discarding saved state.
 */
package ch.velrerio.expomelfapp.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;

public class SavedInstanceStateDatabase {

    private DatabaseHelper databaseHelper;


    public SavedInstanceStateDatabase(Context context){
        databaseHelper = new DatabaseHelper(context);
    }

    public Hashtable<Long, ExpoMELFData> getSavedInstanceStateFromDatabase(){
        SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM " + DatabaseHelper.TABLE_BUNDLE_NAME, new String[]{});
        byte savedInstanceStateBytes[] = new byte[0];
        if(cursor.moveToFirst()){
            // Column 1 is the bundle blob; column 0 is the id.
            savedInstanceStateBytes = cursor.getBlob(1);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        sqLiteDatabase.close();

        // An empty table or a zero-length blob both return null, as does any deserialization
        // failure below.
        if(cursor.getCount() == 0 || savedInstanceStateBytes.length <= 0){
            return null;
        }
        else{
            try {
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(savedInstanceStateBytes);
                ObjectInputStream ois = new ObjectInputStream(byteArrayInputStream);
                // Only the Hashtable type is checked at runtime; key and value types show up only
                // when entries are used.
                Hashtable<Long, ExpoMELFData> htobj = (Hashtable<Long, ExpoMELFData>) ois.readObject();
                ois.close();
                return htobj;
            }
            catch (Exception e){
                e.printStackTrace();
                return null;
            }
        }
    }

    public void putSavedInstanceStateToDatabase(Hashtable<Long, ExpoMELFData> objectToSave){
        try {
            SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDatabase();
            // Clearing first keeps at most one row, so the loader's first row is the latest save.
            SQLiteStatement sQLiteStatement = sqLiteDatabase.compileStatement("DELETE FROM " + DatabaseHelper.TABLE_BUNDLE_NAME);
            sQLiteStatement.execute();

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(objectToSave);
            oos.flush();
            oos.close();
            bos.close();
            // toByteArray still returns the written bytes after close, since closing a
            // ByteArrayOutputStream has no effect.
            byte[] objectBytes = bos.toByteArray();

            // id is omitted, so SQLite assigns it as the INTEGER PRIMARY KEY.
            String insertsql = "INSERT INTO "+DatabaseHelper.TABLE_BUNDLE_NAME+" (bundle) VALUES(?)";
            SQLiteStatement insert = sqLiteDatabase.compileStatement(insertsql);
            insert.clearBindings();
            insert.bindBlob(1, objectBytes);
            insert.executeInsert();
            sqLiteDatabase.close();
        }
        catch (Exception e){
            // Failures are only printed; if one occurs after the delete, the table is left empty.
            e.printStackTrace();
        }
    }



    /**
     * A non-static inner class, so each helper keeps a reference to its enclosing database object.
     */
    public class DatabaseHelper extends SQLiteOpenHelper {
        public static final int DATABASE_VERSION = 1;
        public static final String DATABASE_NAME = "ExpoMELF_SavedInstanceStateDatabase.db";
        public static final String TABLE_BUNDLE_NAME = "bundle";
        private static final String SQL_DELETE_ENTRIES ="DROP TABLE IF EXISTS " + DatabaseHelper.TABLE_BUNDLE_NAME;
        public static final String CREATE_TABLE="CREATE TABLE "+DatabaseHelper.TABLE_BUNDLE_NAME+
                "(id INTEGER PRIMARY KEY, bundle blob)";

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL(CREATE_TABLE);
        }


        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            // Any version change drops the table, losing the stored state.
            sqLiteDatabase.execSQL(SQL_DELETE_ENTRIES);
            onCreate(sqLiteDatabase);
        }


        @Override
        public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            // Downgrades take the same drop-and-recreate path; without this override,
            // SQLiteOpenHelper throws on a downgrade.
            onUpgrade(sqLiteDatabase, oldVersion, newVersion);
        }
    }
}

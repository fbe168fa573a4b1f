/*
 * Checks that the factory copies a prepackaged database to the database path before the delegate
 * opens it. An existing copy whose user version matches the callback's version is kept, and one
 * whose version differs is replaced. The delegate here only counts opens and returns no database,
 * so the file contents alone show what the factory did.
 */
package app.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

// The library code needs no app start, so the plain Application runs.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PrepackagedOpenHelperFactoryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Counts delegate opens across all calls to open in a test, showing that every open reaches
     * the delegate whether or not a copy was made.
     */
    private int opens;

    // A database file header whose user version (offset 60) is the given one.
    private static byte[] header(int version, int fill) {
        // 100 bytes, the size of an SQLite header; the user version is a big-endian four-byte int,
        // so for small versions only its last byte, at 63, is set.
        byte[] bytes = new byte[100];
        // The first byte differs between copies, so the test can tell which file is on disk.
        bytes[0] = (byte) fill;
        bytes[63] = (byte) version;
        return bytes;
    }

    private SupportSQLiteOpenHelper open(byte[] prepackaged) {
        SupportSQLiteOpenHelper.Factory delegate = configuration -> new SupportSQLiteOpenHelper() {
            public String getDatabaseName() { return configuration.name; }
            public void setWriteAheadLoggingEnabled(boolean enabled) { }
            public SupportSQLiteDatabase getWritableDatabase() { opens++; return null; }
            public SupportSQLiteDatabase getReadableDatabase() { opens++; return null; }
            public void close() { }
        };
        // Version 2 is what the factory compares against the file's user version.
        SupportSQLiteOpenHelper.Callback callback = new SupportSQLiteOpenHelper.Callback(2) {
            public void onCreate(SupportSQLiteDatabase db) { }
            public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) { }
        };
        // The supplier makes a new stream over the same bytes each time it is called.
        SupportSQLiteOpenHelper helper = new PrepackagedOpenHelperFactory("names.db", null, () -> new ByteArrayInputStream(prepackaged), delegate)
                .create(SupportSQLiteOpenHelper.Configuration.builder(context).name("names.db").callback(callback).build());
        helper.getWritableDatabase();
        return helper;
    }

    @Test
    public void copiesPrepackagedDatabaseOnceThenOpensIt() throws Exception {
        File database = context.getDatabasePath("names.db");
        open(header(2, 1));
        assertArrayEquals(header(2, 1), Files.readAllBytes(database.toPath()));
        // A database of the current version stays; one of another version is replaced.
        open(header(2, 9));
        assertArrayEquals(header(2, 1), Files.readAllBytes(database.toPath()));
        // Lowering the file's version to 1 makes it differ from the callback's 2, so the next open
        // replaces it with the copy that has fill 9.
        Files.write(database.toPath(), header(1, 1));
        open(header(2, 9));
        assertArrayEquals(header(2, 9), Files.readAllBytes(database.toPath()));
        // Three opens, one per call to open, whether a copy was made or not.
        assertEquals(3, opens);
    }
}

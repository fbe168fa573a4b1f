/*
 * Wraps another SupportSQLiteOpenHelper so that the first getReadableDatabase or
 * getWritableDatabase call checks the on-disk database against an expected version and, if needed,
 * replaces it before the delegate opens it. The check runs at most once between closes: verified
 * is set after a successful check and cleared by close. All three methods are synchronized, so the
 * check and the copy cannot overlap. A copy failure reaches the caller as a RuntimeException from
 * the getter.
 */
package app.db;

import android.content.Context;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.Callable;

/**
 * Open helper that, before the first open, copies the prepackaged database (from file, or else from
 * the stream inputStreamCallable gives) to the database named databaseName, unless a database of
 * databaseVersion is already there, and then opens it through the delegate.
 */
final class OpenHelper implements SupportSQLiteOpenHelper {
    private final Context context;
    private final String databaseName;
    private final File file;
    private final Callable<InputStream> inputStreamCallable;
    private final int databaseVersion;
    private final SupportSQLiteOpenHelper delegate;
    /**
     * Guarded by this object's lock; true means the file has been checked since the last close.
     */
    private boolean verified;

    OpenHelper(Context context, String databaseName, File file, Callable<InputStream> inputStreamCallable, int databaseVersion,
               SupportSQLiteOpenHelper delegate) {
        this.context = context;
        this.databaseName = databaseName;
        this.file = file;
        this.inputStreamCallable = inputStreamCallable;
        this.databaseVersion = databaseVersion;
        this.delegate = delegate;
    }

    @Override
    public String getDatabaseName() {
        return delegate.getDatabaseName();
    }

    @Override
    public void setWriteAheadLoggingEnabled(boolean enabled) {
        delegate.setWriteAheadLoggingEnabled(enabled);
    }

    @Override
    public synchronized SupportSQLiteDatabase getWritableDatabase() {
        verifyDatabaseFile();
        return delegate.getWritableDatabase();
    }

    @Override
    public synchronized SupportSQLiteDatabase getReadableDatabase() {
        verifyDatabaseFile();
        return delegate.getReadableDatabase();
    }

    @Override
    public synchronized void close() {
        delegate.close();
        // Cleared after closing so that the next open checks the file again and picks up a
        // database removed or replaced while closed.
        verified = false;
    }

    private void verifyDatabaseFile() {
        if (verified) {
            return;
        }
        File databaseFile = context.getDatabasePath(databaseName);
        try {
            // A missing file or a different stored version triggers a copy. With databaseVersion
            // 3, a file reading 2 is overwritten, and a file shorter than 64 bytes reads as 0 and
            // is overwritten too.
            if (!databaseFile.exists() || readVersion(databaseFile) != databaseVersion) {
                copyDatabaseFile(databaseFile);
            }
        } catch (IOException e) {
            // Wrapped unchecked because the getters cannot throw IOException; verified stays
            // false, so the next call tries again.
            throw new RuntimeException("Unable to copy the prepackaged database to " + databaseFile, e);
        }
        verified = true;
    }

    // The user version is the 4-byte big-endian number at offset 60 of the SQLite file header.
    private static int readVersion(File databaseFile) throws IOException {
        try (RandomAccessFile input = new RandomAccessFile(databaseFile, "r")) {
            // A file too short to hold the field counts as version 0 instead of failing the read.
            if (input.length() < 64) {
                return 0;
            }
            input.seek(60);
            // readInt reads four bytes big-endian, the byte order the header uses.
            return input.readInt();
        }
    }

    // Written to a temporary file first, so a failed copy leaves no half database behind.
    private void copyDatabaseFile(File destination) throws IOException {
        File directory = destination.getParentFile();
        // Fails only when a missing directory cannot be created; an existing directory passes.
        if (directory != null && !directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Unable to create directory " + directory);
        }
        File temporary = new File(directory, destination.getName() + ".tmp");
        // Both streams are closed before the rename, so every byte reaches the temporary file
        // first.
        try (InputStream input = openSource(); OutputStream output = new FileOutputStream(temporary)) {
            byte[] buffer = new byte[8192];
            for (int count; (count = input.read(buffer)) != -1; ) {
                output.write(buffer, 0, count);
            }
        }
        // If the rename fails, the temporary file is deleted and the destination is left as it
        // was.
        if (!temporary.renameTo(destination)) {
            temporary.delete();
            throw new IOException("Unable to move " + temporary + " to " + destination);
        }
    }

    private InputStream openSource() throws IOException {
        // A given file takes priority over the callable. With neither one set, call() throws
        // NullPointerException, which is reported as an IOException.
        if (file != null) {
            return new FileInputStream(file);
        }
        try {
            return inputStreamCallable.call();
        } catch (Exception e) {
            // Any checked or unchecked failure of the callable becomes an IOException, which
            // verifyDatabaseFile turns into a RuntimeException.
            throw new IOException("inputStreamCallable failed", e);
        }
    }
}

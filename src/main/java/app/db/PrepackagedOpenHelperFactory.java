package app.db;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.Callable;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * Factory that wraps the open helpers made by a delegate factory in an {@link OpenHelper}.
 */
public final class PrepackagedOpenHelperFactory implements SupportSQLiteOpenHelper.Factory {
    /**
     * Must be non-null before create(...) is called, because create(...) wraps the helper that delegate
     * builds.
     */
    private final File file;
    private final Callable<InputStream> inputStreamCallable;
    private final SupportSQLiteOpenHelper.Factory delegate;
    private final String databaseName;

    public PrepackagedOpenHelperFactory(String databaseName, File file, Callable<InputStream> inputStreamCallable, SupportSQLiteOpenHelper.Factory delegate) {
        this.databaseName = databaseName;
        this.file = file;
        this.inputStreamCallable = inputStreamCallable;
        this.delegate = delegate;
    }

    /**
     * Builds a fresh OpenHelper on every call. The wrapped helper comes from the same
     * configuration that is passed in.
     */
    @Override
    public SupportSQLiteOpenHelper create(SupportSQLiteOpenHelper.Configuration configuration) {
        return new OpenHelper(configuration.context, databaseName, file, inputStreamCallable, configuration.callback.version, delegate.create(configuration));
    }
}

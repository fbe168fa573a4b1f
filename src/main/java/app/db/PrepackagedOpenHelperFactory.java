package app.db;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.Callable;

import r0.h_2;

/**
 * Factory that wraps the open helpers made by a delegate factory in an {@link OpenHelper}.
 */
public final class PrepackagedOpenHelperFactory implements h_2.c_2 {
    /**
     * Must be non-null before a(...) is called, because a(...) wraps the helper that delegate
     * builds.
     */
    private final File file;
    private final Callable<InputStream> inputStreamCallable;
    private final h_2.c_2 delegate;
    private final String databaseName;

    public PrepackagedOpenHelperFactory(String databaseName, File file, Callable<InputStream> inputStreamCallable, h_2.c_2 delegate) {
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
    public h_2 a(h_2.b_2 configuration) {
        return new OpenHelper(configuration.a, databaseName, file, inputStreamCallable, configuration.c.a, delegate.a(configuration));
    }
}

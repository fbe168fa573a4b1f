/*
 * Kotlin zero-argument function object that builds a new AppService each time it is invoked.
 * Application passes its shared INSTANCE to lazy, so in practice it runs once.
 */
package god;

import app.service.AppService;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ServiceFactory extends Lambda<AppService> implements Function0<AppService> {
    public static final ServiceFactory INSTANCE = new ServiceFactory();

    ServiceFactory() {
        // Arity 0, matching Function0.
        super(0);
    }

    @Override
    public final AppService invoke() {
        return new AppService();
    }
}

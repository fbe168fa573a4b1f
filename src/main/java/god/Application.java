/*
 * Sets up app-wide libraries when the process starts and registers itself with the default
 * EventBus. From then on it reacts to two events on the main thread. A ShowToastEvent replaces any
 * visible toast with a new centered one. An UpdateHoroscopeNotification refreshes the horoscope
 * subscriptions on a background IO scope owned by the application, so that work is not tied to any
 * screen. It also holds one AppService for the whole process through Companion.getService.
 * ServiceFactory builds that service on first access, and later calls return the same instance.
 */
package god;

import com.jakewharton.threetenabp.AndroidThreeTen;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import app.alarm.AlarmUtilsKt;
import app.scheduling.SubscriptionManager;
import app.service.AppService;
import app.startup.AppInitializer;

import com.chibatching.kotpref.Kotpref;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;

import androidx.multidex.MultiDexApplication;

import timber.log.Timber;

import java.text.ParseException;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.CoroutineScope;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

public final class Application extends MultiDexApplication {
    public static final Companion Companion = new Companion(null);
    private static final Lazy<AppService> serviceLazy;
    /**
     * Last toast shown; the next ShowToastEvent cancels it so toasts don't stack. It is only
     * touched from main-thread subscribers.
     */
    private Toast currentToast;
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others, and
     * Dispatchers.IO keeps subscription work off the main thread.
     */
    private final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO()));

    public static final Lazy getServiceLazy() {
        return serviceLazy;
    }

    private static final void onAdsInitialized(InitializationStatus status) {
        Intrinsics.checkNotNullParameter(status, "it");
        Timber.Forest.d("Ads SDK Initialization Completed");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppInitializer.initialize(this);
        AndroidThreeTen.init(this);
        MobileAds.initialize(this, Application::onAdsInitialized);
        Kotpref.INSTANCE.init(this);
        EventBus eventBus = EventBus.getDefault();
        Intrinsics.checkNotNullExpressionValue(eventBus, "getDefault(...)");
        // Without this registration, the @Subscribe methods below would never receive events.
        AlarmUtilsKt.ensureRegistered(eventBus, this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onShowToastEvent(ShowToastEvent showToastEvent) {
        Intrinsics.checkNotNullParameter(showToastEvent, "event");
        Toast toast = this.currentToast;
        // Cancelling the old toast first means rapid events show only the newest message instead
        // of queueing them.
        if (toast != null) {
            toast.cancel();
        }
        Toast makeText = Toast.makeText(this, showToastEvent.getMessage(), showToastEvent.isLong() ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        makeText.setGravity(Gravity.CENTER, 0, 0);
        makeText.show();
        this.currentToast = makeText;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onUpdateHoroscopeNotification(UpdateHoroscopeNotification updateHoroscopeNotification) throws ParseException {
        Intrinsics.checkNotNullParameter(updateHoroscopeNotification, "event");
        SubscriptionManager subscriptionManager = SubscriptionManager.INSTANCE;
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        // Passes the application-level scope so the update can outlive whichever activity posted
        // the event.
        subscriptionManager.updateSubscriptions(applicationContext, this.scope);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final AppService getService() {
            return serviceLazy.getValue();
        }
    }

    static {
        Lazy<AppService> lazy;
        // Kotlin's lazy(initializer) uses synchronized mode by default, so ServiceFactory runs at
        // most once even when threads race on getValue.
        lazy = LazyKt.lazy(ServiceFactory.INSTANCE);
        serviceLazy = lazy;
    }
}

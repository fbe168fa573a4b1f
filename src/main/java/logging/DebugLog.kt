/*
 * Gives Java and Kotlin callers static logging methods under several names that all end in Timber
 * at debug, warning or error level. What gets written depends on the Timber trees the app plants.
 */
package logging

import timber.log.Timber

/** The app's logger: every caller's form goes to Timber. */
class DebugLog {
    companion object {
        @JvmStatic fun d(format: String, vararg args: Any?) = Timber.d(format, *args)
        @JvmStatic fun e(t: Throwable?) = Timber.e(t)
        @JvmStatic fun debug(format: String, vararg args: Any?) = Timber.d(format, *args)
        @JvmStatic fun log(format: String, vararg args: Any?) = Timber.d(format, *args)
        @JvmStatic fun print(format: String, vararg args: Any?) = Timber.d(format, *args)
        @JvmStatic fun warn(format: String, vararg args: Any?) = Timber.w(format, *args)
        @JvmStatic fun error(format: String, vararg args: Any?) = Timber.e(format, *args)
        @JvmStatic fun error(t: Throwable?, message: String) = Timber.e(t, message)
    }
}

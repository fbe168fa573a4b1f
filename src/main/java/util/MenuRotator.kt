/*
 * start cancels any running rotation and launches a coroutine in the given scope. The coroutine
 * sends each item's name to the listener, waits one period, and moves on. After the last item it
 * wraps to the first and reports a finished round before sending that item. stop cancels the job,
 * and an empty list ends the loop.
 */
package util

import god.MenuItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Shows the menu item names one after another in a ticker, one per period, round after round,
 * until stopped or until the scope ends.
 */
class MenuRotator(
    private val items: List<MenuItem>,
    private val periodMillis: Long,
    private val scope: CoroutineScope
) {
    interface Listener {
        fun onTickerText(text: String)
        fun onRotationComplete()
    }

    private var job: Job? = null

    fun start(listener: Listener) {
        stop()
        job = scope.launch {
            // By index, as the list is the drawer's own and may change while this runs.
            var index = 0
            while (isActive && items.isNotEmpty()) {
                // Checked before every read, so a list that shrank during the wait restarts at the
                // first item instead of reading past its end.
                if (index >= items.size) {
                    index = 0
                    listener.onRotationComplete()
                }
                listener.onTickerText(items[index++].name ?: "")
                delay(periodMillis)
            }
        }
    }

    fun stop() {
        job?.cancel()
        job = null
    }
}

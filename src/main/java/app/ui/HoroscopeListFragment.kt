/*
 * Shows a list of horoscopes and loads them from the app service once a Firebase user exists,
 * signing in anonymously first if there is none. onActivityCreated sets up the toolbar and
 * attaches an adapter over the shared horoscopes list, then ensureSignedIn leads to
 * fetchHoroscopes, which refills that list and notifies the adapter. Each subscription is kept in
 * disposables and disposed when the view is destroyed. Tapping a row posts a sticky launch event
 * and opens the detail screen with a shared-element transition, and the settings menu item opens
 * notification settings.
 */
package app.ui

import androidx.core.util.Pair
import org.greenrobot.eventbus.EventBus
import databinding.HoroscopeListBinding
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import app.alarm.AlarmUtilsKt.formatDate
import app.alarm.AlarmUtilsKt.hide
import app.alarm.AlarmUtilsKt.replaceAll
import app.alarm.AlarmUtilsKt.setVisible
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import app.service.AppService
import god.Application
import god.GodActivity
import god.R
import god.Horoscope
import god.HoroscopeDetailActivityLaunchEvent
import god.activities.HoroscopeDetailActivity
import god.activities.HoroscopeNotificationSettingActivity
import logging.DebugLog
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable

class HoroscopeListFragment : Fragment(), Toolbar.OnMenuItemClickListener {

    companion object Factory {
        fun create() : Fragment { return HoroscopeListFragment () }
    }

    /**
     * Set in onCreateView; getBinding throws if it is read while this is still null.
     */
    private var binding: HoroscopeListBinding? = null

    /**
     * The adapter holds this same instance, so new data must replace its contents in place rather
     * than assign a new list.
     */
    private val horoscopes = ArrayList<Horoscope>()

    private var disposables = ArrayList<Disposable>()

    /**
     * FirebaseAuth.getInstance runs only on the first read of firebaseAuth.
     */
    private val authLazy = lazy { FirebaseAuth.getInstance() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        binding = HoroscopeListBinding.inflate(inflater, container, false)
        return binding!!.root
    }
    
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        getBinding().toolbar.inflateMenu(R.menu.menu_horoscope_list)
        getBinding().toolbar.setOnMenuItemClickListener (this)
        getBinding().toolbar.setNavigationOnClickListener { onNavigationClick(it) }
        val typedArray = resources.obtainTypedArray(R.array.horoscopeIcons)
        val rv = getBinding().recyclerView
        // Each index of the typed array becomes a drawable id, with ic_horo_aries used where an
        // entry has no resource; for example, a 12-entry array gives 12 ids.
        val icons = (0 until typedArray.length()).map { i -> typedArray.getResourceId(i, R.drawable.ic_horo_aries) }
        rv.setAdapter (HoroscopeAdapter(horoscopes, itemClickListener, icons))
        // The ids are plain ints already copied into icons, so the array can be recycled here.
        typedArray.recycle()
        ensureSignedIn()
    }
    
    /** Fetches the horoscopes and fills the list. */
    private fun fetchHoroscopes() {
        (Application.getServiceLazy().value as AppService).horoscopes.subscribe (object: SingleObserver<List<Horoscope>> {
            override fun onSuccess (horoscopeList: List<Horoscope>) {
                replaceAll(horoscopes, horoscopeList)
                getBinding().recyclerView.adapter?.notifyDataSetChanged()
                // last() needs at least one element, so an empty result throws here.
                getBinding().toolbar.subtitle = formatDate(horoscopes.last().date)
                hide(getBinding().progressBarParent)
            }

            // Runs before any result, so the progress view appears first and the Disposable is
            // recorded for onDestroyView to cancel.
            override fun onSubscribe(d: Disposable) {
                setVisible(getBinding().progressBarParent, true)
                disposables.add(d)
            }

            override fun onError(e: Throwable) {
                getBinding().loadingView.hide()
                getBinding().errorText.setText("Please try after some time.")
                e.printStackTrace()
            }
        })
    }

    /** Signs in anonymously if there is no current user, then fetches the horoscopes. */
    private fun ensureSignedIn() {
        val firebaseUser = firebaseAuth.currentUser
        if (firebaseUser != null) {
            fetchHoroscopes()
        } else {
            // The listener is tied to the activity, so the Task API drops it when that activity
            // stops.
            firebaseAuth.signInAnonymously().addOnCompleteListener (requireActivity()) { task -> onSignInResult(task) }
        }
    }

    private fun onSignInResult(task: Task<AuthResult>) {
        if (task.isSuccessful) {
            fetchHoroscopes()
            DebugLog.d("signInAnonymously:success")
        } else {
            getBinding().loadingView.hide()
            getBinding().errorText.setText("Please try after some time.")
            val exception = task.exception
            DebugLog.error(exception,"signInAnonymously:failure")
            // If the host is not a GodActivity the cast throws, and the catch keeps the generic
            // message.
            try {
                val activity = this.activity as GodActivity
                val receiver = activity.getConnectivityReceiver()
                // The offline message is shown only when a receiver exists and reports no
                // connection; a null receiver keeps the generic text.
                if (receiver != null && receiver.isConnected == false) {
                    getBinding().errorText.setText("You are not connected to the Internet. Please try again after connecting")
                }
            } catch (e: Exception) {
                DebugLog.e(e)
            }

        }
    }

    private val firebaseAuth: FirebaseAuth
        get() = authLazy.value

    override fun onDestroyView() {
        super.onDestroyView()
        // A fetch still running must not reach the destroyed view.
        disposables.forEach { it.dispose() }
        // Clearing lets the next view's subscriptions start from an empty list.
        disposables.clear()
    }

    private fun getBinding(): HoroscopeListBinding {
        return binding!!
    }

    private val itemClickListener = View.OnClickListener {
        // EventBus keeps a sticky event until it is removed, so while one is present every further
        // tap is dropped.
        if (EventBus.getDefault().getStickyEvent(HoroscopeDetailActivityLaunchEvent::class.java) != null) {
            // Ignore this if the user starts clicking the same activity too fast
            DebugLog.warn("Quick click detected, ignoring the the event..")
            return@OnClickListener
        }
        // The adapter shares the horoscopes list, so its position indexes that list directly.
        val position = getBinding().recyclerView.getChildAdapterPosition(it)
        val horoscopeClicked = horoscopes[position]
        val intent = Intent(activity, HoroscopeDetailActivity::class.java)
        // Posted as sticky so a subscriber that registers after the activity starts still receives
        // it.
        EventBus.getDefault().postSticky(HoroscopeDetailActivityLaunchEvent(horoscopeClicked,
                formatDate(horoscopeClicked.date), position))
        // The row's icon is paired with its own transition name so the transition can animate that
        // view into the new screen.
        val transitionPair = Pair<View, String>(it.findViewById(R.id.icon), it.findViewById<AppCompatImageView>(R.id.icon)!!.transitionName)
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity(), transitionPair)
        requireActivity().startActivityFromFragment (this, intent, 0, options.toBundle())
    }

    private fun onNavigationClick(v: View) {
        activity?.onBackPressed()
    }

    override fun onMenuItemClick (item: MenuItem?): Boolean {
        if (item?.itemId == R.id.menu_settings) {
            activity?.startActivityFromFragment (this, Intent(activity,
                HoroscopeNotificationSettingActivity::class.java), 0)
        }
        // Returns true for every item, so each click counts as handled even when it is not the
        // settings item.
        return true
    }

}

package app.ui

import androidx.core.util.Pair
import W5.c_2
import databinding.HoroscopeListBinding
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.q_2
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import app.alarm.formatDate
import app.alarm.hide
import app.alarm.replaceAll
import app.alarm.setVisible
import b2.l_2
import com.google.firebase.auth.FirebaseAuth
import god.Application
import god.GodActivity
import god.Horoscope
import god.HoroscopeDetailActivityLaunchEvent
import god.activities.HoroscopeDetailActivity
import god.activities.HoroscopeNotificationSettingActivity
import logging.DebugLog
import J4.h_2
import M4.b_2

class HoroscopeListFragment : Fragment(), Toolbar.OnMenuItemClickListener {

    companion object Factory {
        fun create() : Fragment { return HoroscopeListFragment () }
    }

    private var binding: HoroscopeListBinding? = null

    private val horoscopes = ArrayList<Horoscope>()

    private var disposables = ArrayList<b_2>()

    /**
     * getInstance is deferred until the first sign-in check needs it.
     */
    private val authLazy = lazy { FirebaseAuth.getInstance() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        binding = HoroscopeListBinding.inflate(inflater, container, false)
        return binding!!.root
    }
    
    override fun x0(savedInstanceState: Bundle?) {
        super.x0(savedInstanceState)
        getBinding().toolbar.y(R.menu.menu_horoscope_list)
        getBinding().toolbar.setOnMenuItemClickListener (this)
        getBinding().toolbar.setNavigationOnClickListener { onNavigationClick(it) }
        val typedArray = a0().obtainTypedArray(R.array.horoscopeIcons)
        val rv = getBinding().recyclerView
        // An entry that isn't a resource falls back to the Aries icon, so the list keeps one icon
        // per position.
        val icons = (0 until typedArray.length()).map { i -> typedArray.getResourceId(i, R.drawable.ic_horo_aries) }
        rv.setAdapter (HoroscopeAdapter(horoscopes, itemClickListener, icons))
        // Every id is copied into the eagerly built list above before the array is recycled, so
        // the adapter never reads the recycled TypedArray.
        typedArray.recycle()
        ensureSignedIn()
    }
    
    /** Fetches the horoscopes and fills the list. */
    private fun fetchHoroscopes() {
        Application.Companion.getInstance().horoscopes.b (object: h_2<List<Horoscope>> {
            override fun a (horoscopeList: List<Horoscope>) {
                // The list is replaced, not appended to, so a repeated fetch doesn't duplicate
                // entries.
                horoscopes.replaceAll(horoscopeList)
                getBinding().recyclerView.adapter?.k()
                getBinding().toolbar.subtitle = horoscopes.last().date.formatDate()
                getBinding().progressBarParent.hide()
            }

            override fun b(d: b_2) {
                getBinding().progressBarParent.setVisible()
                disposables.add(d)
            }

            override fun onError(e: Throwable) {
                getBinding().loadingView.d()
                getBinding().errorText.setText("Please try after some time.")
                e.printStackTrace()
            }
        })
    }

    /** Signs in anonymously if there is no current user, then fetches the horoscopes. */
    private fun ensureSignedIn() {
        val firebaseUser = firebaseAuth.e()
        if (firebaseUser != null) {
            fetchHoroscopes()
        } else {
            // The fetch runs only after sign-in succeeds, so the request always has a current
            // user.
            firebaseAuth.h().b (E1()) { task -> onSignInResult(task) }
        }
    }

    private fun onSignInResult(task: l_2) {
        if (task.r()) {
            fetchHoroscopes()
            DebugLog.info("signInAnonymously:success")
        } else {
            getBinding().loadingView.d()
            getBinding().errorText.setText("Please try after some time.")
            val exception = task.m()
            DebugLog.error(exception,"signInAnonymously:failure")
            try {
                // If the host isn't a GodActivity this cast throws; the catch below logs it and
                // the generic error text stays shown.
                val activity = x() as GodActivity
                val receiver = activity.getReceiver()
                // The generic message stays when there is no receiver or it doesn't report false;
                // only a known disconnect replaces it.
                if (receiver != null && receiver.isConnected == false) {
                    getBinding().errorText.setText("You are not connected to the Internet. Please try again after connecting")
                }
            } catch (e: Exception) {
                DebugLog.printError(e)
            }

        }
    }

    private val firebaseAuth: FirebaseAuth
        get() = authLazy.value

    private fun getBinding(): HoroscopeListBinding {
        return binding!!
    }

    private val itemClickListener = View.OnClickListener {
        if (c_2.c().f(HoroscopeDetailActivityLaunchEvent::class.java) != null) {
            // Ignore this if the user starts clicking the same activity too fast
            DebugLog.warn("Quick click detected, ignoring the the event..")
            return@OnClickListener
        }
        val position = getBinding().recyclerView.d0(it)
        val horoscopeClicked = horoscopes[position]
        val i = Intent(x(), HoroscopeDetailActivity::class.java)
        c_2.c().p(HoroscopeDetailActivityLaunchEvent(horoscopeClicked,
                horoscopeClicked.date.formatDate(), position))
        // The clicked row's icon is paired with its own transition name, so the animation can
        // match that view in the detail screen.
        val p = Pair<View, String>(it.findViewById(R.id.icon), it.findViewById<q_2>(R.id.icon).transitionName)
        val options = ActivityOptionsCompat.makeSceneTransitionAnimation(E1(), p)
        E1().C0 (this, i, 0, options.toBundle())
    }

    private fun onNavigationClick(v: View) {
        x()?.onBackPressed()
    }

    override fun onMenuItemClick (item: MenuItem?): Boolean {
        if (item?.itemId == R.id.menu_settings) {
            x()?.A0 (this, Intent(x(),
                HoroscopeNotificationSettingActivity::class.java), 0)
        }
        // Every menu click counts as handled, including items other than settings.
        return true
    }

}

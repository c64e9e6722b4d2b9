/*
 * Wires push messaging into app startup only when messaging is enabled, and from then on re-checks
 * the stored registration consent whenever the process comes to the foreground or the watched
 * root.json resource changes. Both triggers, onResume and onMessagesChanged, end in updateConsent.
 * Consent true fetches a token and registers. Consent false runs a registration check only while
 * no registration is recorded and the check is not yet marked done.
 */
package se.lanteno.taltetro.push

import android.app.Application
import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.push.commands.RegisterPushCommand
import app.push.commands.UnregisterPushCommand
import app.core.ResourceAccess
import app.core.MessagesListener
import environment.VariableRegistry
import app.push.FcmPreferences
import app.push.PushBroadcastReceiver
import app.push.PushRegistration
import se.lanteno.taltetro.ActionRegistry
import se.lanteno.taltetro.TalteTroInitializer
import androidx.startup.Initializer
import variables.ContextVariableProvider
import java.util.UUID

/**
 * Startup component that registers the push commands, the context variable provider and the push
 * broadcast receiver, then keeps push registration in line with the stored consent. It runs after
 * TalteTroInitializer.
 */
class PushInitializer : Initializer<Unit>, MessagesListener, DefaultLifecycleObserver {
    /**
     * Assigned at the start of init, before the early return, and read by updateConsent; the
     * callbacks that reach updateConsent are only registered after this assignment.
     */
    private lateinit var application: Application

    override fun dependencies() = listOf(TalteTroInitializer::class.java)

    override fun create(context: Context) = init(context)

    fun init(context: Context) {
        application = context.applicationContext as Application

        // When messaging is disabled this call registers nothing, so neither onMessagesChanged nor
        // onResume is hooked up.
        if (!FcmPreferences.enableMessaging(application))
            return

        ActionRegistry.getInstance().register(RegisterPushCommand())
        ActionRegistry.getInstance().register(UnregisterPushCommand())

        VariableRegistry.getInstance().register(ContextVariableProvider(context))

        val receiver = PushBroadcastReceiver()
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, PushBroadcastReceiver.getFilter())

        // The listener is registered under sessionId before root.json is watched;
        // onMessagesChanged compares the group it receives against the same id.
        ResourceAccess.registerListener(application, this, sessionId);
        ResourceAccess.watchResource(application, sessionId, "root.json");

        // Adding an observer to an already started process lifecycle replays the callbacks up to
        // the current state, so onResume, and with it updateConsent, can run right away.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun onMessagesChanged(group: String) {
        // Notifications for other groups are ignored.
        if (sessionId == group) {
            updateConsent()
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        updateConsent()
    }

    private fun updateConsent() {
        val consent = FcmPreferences.isRegistrationEnabled(application);
        // With null consent neither registration nor the check runs.
        if (consent != null) {
            if (consent) {
                PushRegistration.fetchTokenAndRegister(application, false);
            }
            else if (FcmPreferences.getRegistered(application) == null && !FcmPreferences.isRegistrationChecked(application)) {
                // The registration and checked flags keep the check from running again once either
                // is recorded.
                PushRegistration.checkRegistration(application)
            }
        }
    }

    companion object {
        /**
         * One random id per process, shared by every instance through the companion, used both for
         * the listener registration and for filtering notifications.
         */
        private val sessionId = UUID.randomUUID().toString();
    }
}

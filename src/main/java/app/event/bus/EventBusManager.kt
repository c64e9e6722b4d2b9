/*
 * Keeps two event buses and picks one for a given Android context. The registry bus belongs to
 * this manager and is reached through the TaltetroApplication. The listeners bus is rebuilt from
 * the merged "eventlisteners" JSON config each time loadListeners or onMessagesChanged runs.
 * postEvent first posts to the bus resolved from the context, then passes the same event to the
 * config-built listeners of the application's manager.
 */
package app.event.bus

import android.app.Application
import android.content.Context
import app.core.MessagesListener
import app.core.ResourceAccess
import app.logging.Logger
import app.util.ConfigLoader
import org.json.JSONException
import se.lanteno.taltetro.TaltetroApplication
import java.io.IOException
import java.util.UUID

class EventBusManager(private val application: Application) : MessagesListener {

    /**
     * A random id made once per instance, so the listener registration in init and the resource
     * watch in loadListeners use the same key.
     */
    private val subscriberId =
        UUID.randomUUID().toString()

    private val registry: SimpleEventBus =
        SimpleEventBus()

    /**
     * Stays null until loadListeners first finishes, so dispatchLocal posts nothing before then.
     */
    private var listeners: SimpleEventBus? = null

    init {
        ResourceAccess.registerListener(
            application, this, subscriberId,
        )
    }

    fun subscribe(
        subscriber: EventSubscriber,
        topic: String,
    ) {
        registry.subscribe(subscriber, topic)
    }

    fun loadListeners() {
        // The new bus replaces the old one only at the end. A load that fails with IOException or
        // JSONException therefore leaves an empty listeners bus, not the previous one.
        val eventBus = SimpleEventBus()
        ResourceAccess.watchResource(application, subscriberId, "root.json")
        try {
            val eventSubscribers = ConfigLoader.loadMergedArray(
                "eventlisteners", null,
                ResourceAccess(application, subscriberId)
            )
            for (i in 0 until eventSubscribers.length()) {
                // A bad entry is logged and skipped without stopping the loop. For example, three
                // entries where the second has no "topic" give two subscribers.
                try {
                    val subscriber = ActionSubscriber(
                        application, eventSubscribers.getJSONObject(i).getString("topic"),
                        eventSubscribers.getJSONObject(i), null,
                    )
                    eventBus.subscribe(subscriber, subscriber.topic)
                } catch (e: JSONException) {
                    Logger.e(e, "Could not create event listener")
                }
            }
        } catch (_: IOException) {
            Logger.log("Not a valid config file")
        } catch (_: JSONException) {
            Logger.log("Not a valid config file")
        }
        listeners = eventBus
    }

    override fun onMessagesChanged(name: String) {
        loadListeners()
    }

    private fun dispatchLocal(event: Event) {
        listeners?.post(event)
    }

    companion object {

        /**
         * A null context falls through to the else branch and gets NO_OP_BUS.
         */
        private fun busFor(context: Context?): EventBus {
            return when {
                // Only the context's own type is checked here, not its applicationContext. An
                // Activity that is not an EventBusProvider gets NO_OP_BUS.
                context is TaltetroApplication -> context.eventBusManager.registry
                context is EventBusProvider -> context.getEventBus()
                else -> EventReferences.NO_OP_BUS
            }
        }

        fun getBus(context: Context): EventBus {
            return getManager(context).registry
        }

        fun getManager(context: Context): EventBusManager {
            require(context.applicationContext is TaltetroApplication) {
                "Not a taltetro application"
            }
            return (context.applicationContext as TaltetroApplication).eventBusManager
        }

        fun getStickyEvent(context: Context, topic: String): Event? {
            return busFor(context).getStickyEvent(topic)
        }

        fun postEvent(context: Context, event: Event) {
            busFor(context).post(event)
            // After the bus post, this throws IllegalArgumentException if the applicationContext
            // is not a TaltetroApplication.
            getManager(context).dispatchLocal(event)
        }

        /**
         * The context may be null here, and then the subscription goes to NO_OP_BUS.
         */
        fun subscribe(context: Context?, subscriber: EventSubscriber, topic: String) {
            busFor(context).subscribe(subscriber, topic)
        }

        fun unsubscribe(context: Context, subscriber: EventSubscriber) {
            busFor(context).unsubscribe(subscriber)
        }
    }
}

/*
 * Fans statistics calls out to a list of reporters built once from the app config, and keeps a
 * flag for whether default statistics are recorded, reloaded from root.json whenever that resource
 * changes. init must run before the record methods do anything, since until then the reporter list
 * is empty and each record call loops over nothing. Each record call creates one Date and passes
 * that same timestamp to every reporter in the order they were added.
 */
package se.lanteno.taltetro.statistics

import android.content.Context
import app.core.AppConfig
import app.core.ResourceAccess
import app.core.MessagesListener
import app.logging.Logger
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.util.Date
import java.util.UUID

object StatisticsHub : MessagesListener {
    private var context: Context? = null
    private val reporters: MutableList<StatisticsSink> = ArrayList()
    /**
     * Set only when the built-in StatsRegister is among the reporters; stays null when every
     * configured reporter is loaded by class name.
     */
    private var statsRegister: StatsRegister? = null
    private val sessionId: String = UUID.randomUUID().toString()
    private var recordDefaultStatistics = true

    @JvmStatic
    val register: StatsRegister?
        get() = statsRegister

    @JvmStatic
    val isRecordingDefaultStatistics: Boolean
        get() = recordDefaultStatistics

    @Throws(
        ClassNotFoundException::class,
        IllegalAccessException::class,
        InstantiationException::class,
        NoSuchMethodException::class,
        InvocationTargetException::class
    )
    /**
     * An absent or empty reporter list falls back to a single StatsRegister. The
     * StatisticsReporter class name is mapped to StatsRegister instead of being loaded
     * reflectively; any other name needs a public constructor taking a Context and must yield a
     * StatisticsSink, or the reflective exceptions or a ClassCastException propagate out of init.
     * Reporters created before such a failure stay in the list, and a second call appends to the
     * list again.
     */
    fun init(_context: Context) {
        this.context = _context

        val config = AppConfig.loadFromAssets(_context)
        val reportersList = config.statisticReporters
        if (reportersList == null || reportersList.isEmpty()) {
            // use the default
            statsRegister = StatsRegister(this.context)
            reporters.add(statsRegister as StatsRegister)
        } else {
            for (clsifier in reportersList) {
                if ("se.lanteno.taltetro.statistics.StatisticsReporter" == clsifier) {
                    statsRegister = StatsRegister(this.context)
                    reporters.add(statsRegister as StatsRegister)
                } else {
                    val cls = Class.forName(clsifier)
                    val ctr = cls.getConstructor(Context::class.java)
                    val reporter = ctr.newInstance(this.context) as StatisticsSink
                    reporters.add(reporter)
                }
            }
        }
        ResourceAccess.registerListener(this.context, this, sessionId);
        // The root config is read once now, then the resource is watched so later changes reach
        // onMessagesChanged and reload it.
        loadRootConfig()
        ResourceAccess.watchResource(this.context, sessionId, "root.json");
    }

    fun recordEvent(name: String, parameters: JSONObject) {
        val timestamp = Date()
        for (reporter in reporters) {
            reporter.recordEvent(name, parameters, timestamp)
        }
    }

    fun recordAction(action: String, parameter: String, title: String) {
        val timestamp = Date()
        for (reporter in reporters) {
            reporter.recordAction(action, parameter, title, timestamp)
        }
    }

    fun recordTitle(type: String, title: String) {
        val timestamp = Date()
        for (reporter in reporters) {
            reporter.recordTitle(type, title, timestamp)
        }
    }

    /**
     * If root.json cannot be read or parsed the previous flag value is kept; a readable root
     * without the key sets the flag back to true.
     */
    private fun loadRootConfig() {
        val messageSource = ResourceAccess(context, sessionId);
        try {
            val json = messageSource.readString("root.json");
            val root = JSONObject(json);
            recordDefaultStatistics = root.optBoolean("recorddefaultstatistics", true);
        } catch (e: IOException) {
            // not fatal
            Logger.error("Could not read root");
        } catch (e: JSONException) {
            Logger.error("Could not read root");
        }
    }

    /**
     * The group is not compared, so any change delivered to this listener reloads the root config.
     */
    override fun onMessagesChanged(group: String) {
        loadRootConfig()
    }
}

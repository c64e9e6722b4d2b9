/*
 * Contract for recording actions, events and titles, each with an optional timestamp.
 */
package se.lanteno.taltetro.statistics;

import java.util.Date;

import org.json.JSONObject;

public interface StatisticsSink {
    void recordAction(String action, String parameter, String title, Date opt);

    void recordEvent(String type, JSONObject data, Date opt);

    void recordTitle(String action, String title, Date opt);
}

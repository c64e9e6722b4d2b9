// Stand-in for the event-to-map helper of HaishinKit (com.haishinkit:haishinkit), which no registry
// serves.
package event

object EventParser {
    /** The payload of a status event as a map; an event without a map payload gives an empty map. */
    fun parse(event: Event): Map<String, Any?> {
        val payload = event.payload as? Map<*, *> ?: return emptyMap()
        return payload.entries.associate { it.key.toString() to it.value }
    }
}

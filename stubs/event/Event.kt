// Stand-in for the event type of HaishinKit (com.haishinkit:haishinkit), which no registry serves:
// an event of a type with a payload; an RTMP status event carries a map with "code", "level" and
// "description".
package event

class Event(val type: String, val payload: Any?)

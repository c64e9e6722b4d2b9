// Stand-in for the event listener of HaishinKit (com.haishinkit:haishinkit), which no registry
// serves.
package event

interface EventListener {
    fun onEvent(event: Event)
}

// Stand-in for the RTMP status codes of HaishinKit (com.haishinkit:haishinkit), which no registry
// serves.
package messaging

object MessageErrors {
    enum class Code(val value: String) {
        CALL_FAILED("NetConnection.Call.Failed"),
        CONNECT_FAILED("NetConnection.Connect.Failed")
    }
}

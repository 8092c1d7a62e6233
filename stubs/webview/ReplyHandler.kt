// Stand-in for webview_flutter_android's generated Pigeon reply handling: the Dart reply becomes a
// Result for the caller's callback (a list of one value is success; [code, message, details] is
// an error; anything else means the channel is not connected). kind names the generated site.
package webview

import java.util.function.Consumer

class ReplyHandler(val kind: Int, val callback: Any) : Consumer<Any?> {
    override fun accept(reply: Any?) {
        @Suppress("UNCHECKED_CAST")
        val target = callback as (Result<Unit>) -> Any?
        target(
            when {
                reply !is List<*> -> Result.failure(IllegalStateException("channel-error: Unable to establish connection on channel."))
                reply.size > 1 -> Result.failure(IllegalStateException("${reply[0]}: ${reply[1]}"))
                else -> Result.success(Unit)
            }
        )
    }
}

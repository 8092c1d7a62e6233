// Stand-in for webview_flutter_android's ResultCompat: a Kotlin Result seen from Java.
package webview

class ErrorEvent(result: Any?) {
    @JvmField val exception: Throwable? = (result as? Result<*>)?.exceptionOrNull()
    @JvmField val value: Any? = (result as? Result<*>)?.getOrNull()
    @JvmField val isSuccess: Boolean = exception == null
    @JvmField val isFailure: Boolean = exception != null
}

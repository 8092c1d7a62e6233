// Stand-in for webview_flutter_android's removeStrongReference reply callback: a failure is logged.
package webview

import android.util.Log

class RemoveStrongReferenceCallback(val id: Long) : (Result<Unit>) -> Unit {
    override fun invoke(result: Result<Unit>) {
        if (result.isFailure) {
            Log.e("PigeonProxyApiRegistrar", "Failed to remove Dart strong reference with identifier: $id")
        }
    }
}

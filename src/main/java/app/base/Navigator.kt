/*
 * Opens the dialer or a browser for a URI string from any Context. Any exception becomes a
 * Message2 with an error string resource, which is executed instead of being thrown.
 */
package app.base

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.action.Message2
import ru.albetro.app.R

object Navigator {
    /**
     * Launch Dialer.
     */
    fun dial(context: Context, url: String) {
        try {
            // url must already carry the tel: scheme; BaseActivity adds it before calling.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
            context.startActivity(intent)
        } catch (exception: ActivityNotFoundException) {
            Message2(R.string.no_application_for_call).execute()
        } catch (exception: Exception) {
            Message2(R.string.utils_error).execute()
        }
    }

    /**
     * Launch Web Url.
     */
    fun openInBrowser(context: Context, url: String) {
        try {
            // Uri.parse does not validate the text, so a URL without a scheme may find no handler
            // and end in the first catch.
            val intent = Intent(Intent.ACTION_VIEW,  Uri.parse(url))
            context.startActivity(intent)
        } catch (exception: ActivityNotFoundException) {
            Message2(R.string.no_application_for_view).execute()
        } catch (exception: Exception) {
            Message2(R.string.utils_error).execute()
        }
    }
}

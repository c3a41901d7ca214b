/*
 * Acts only on broadcasts whose EXTRA_REPLACING flag is true. It looks up the package named in the
 * intent data and posts a notification with that package's versionName and name.
 */
package feature.receiver

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import java.util.Random
import ru.albetro.app.R

class UpgradeListener : BroadcastReceiver() {
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent, a missing extra or a false value all skip the notification.
        if(intent?.getBooleanExtra(Intent.EXTRA_REPLACING,false) == true) {
            // The package name is the scheme-specific part of the data URI. When there is no data,
            // an empty name is passed, and getPackageInfo throws NameNotFoundException for a name
            // it does not know.
            val pi = context.packageManager.getPackageInfo(intent.data?.encodedSchemeSpecificPart ?: "", 0)

            val mBuilder = NotificationCompat.Builder(context)
            mBuilder.setSmallIcon(R.mipmap.ic_launcher)
            mBuilder.setContentTitle("New version v ${pi.versionName}")
            mBuilder.setContentText(intent.data?.encodedSchemeSpecificPart)

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The random id in 1000–1999 lets successive upgrade notifications usually stack
            // instead of replacing each other.
            notificationManager.notify(1000 + Random().nextInt(1000), mBuilder.build())
        }
    }
}

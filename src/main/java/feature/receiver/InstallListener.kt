/*
 * For every broadcast it receives, posts a debug-style notification showing whether the app runs
 * as an instant app, the intent's action and its "referrer" extra. It then passes the same context
 * and intent to MetricaEventHandler.
 */
package feature.receiver

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.google.android.gms.common.wrappers.InstantApps
import com.yandex.metrica.MetricaEventHandler
import java.util.Random
import ru.albetro.app.R

class InstallListener : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val mBuilder = NotificationCompat.Builder(context)
        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
        mBuilder.setContentTitle("is IA=${InstantApps.isInstantApp(context)}")
        mBuilder.setContentText("${intent.action}\n${intent.getStringExtra("referrer")}")

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The random id falls in 1000–1999, so repeated broadcasts usually add new notifications
        // rather than replace earlier ones.
        notificationManager.notify(1000 + Random().nextInt(1000), mBuilder.build())

        MetricaEventHandler().onReceive(context, intent)
    }
}

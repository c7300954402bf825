// Stands in for androidx.core.app.NotificationManagerCompat: hands on to the framework
// NotificationManager.
package androidx.core.app

import android.app.NotificationManager
import android.content.Context

class NotificationManagerCompat private constructor(private val manager: NotificationManager) {
    fun areNotificationsEnabled(): Boolean = manager.areNotificationsEnabled()

    companion object {
        @JvmStatic
        fun from(context: Context) =
            NotificationManagerCompat(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    }
}

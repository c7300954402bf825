// Stands in for androidx.core.app.NotificationCompat: its Builder hands each call on to the
// framework Notification.Builder, and DecoratedCustomViewStyle to the framework's style.
package androidx.core.app

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.widget.RemoteViews

object NotificationCompat {
    const val PRIORITY_HIGH = Notification.PRIORITY_HIGH

    abstract class Style {
        internal abstract fun toFramework(): Notification.Style
    }

    class DecoratedCustomViewStyle : Style() {
        override fun toFramework(): Notification.Style = Notification.DecoratedCustomViewStyle()
    }

    @Suppress("DEPRECATION")
    class Builder(context: Context, channelId: String) {
        private val builder = Notification.Builder(context, channelId)

        fun setOngoing(ongoing: Boolean) = apply { builder.setOngoing(ongoing) }
        fun setAutoCancel(autoCancel: Boolean) = apply { builder.setAutoCancel(autoCancel) }
        fun setDefaults(defaults: Int) = apply { builder.setDefaults(defaults) }
        fun setWhen(time: Long) = apply { builder.setWhen(time) }
        fun setSmallIcon(icon: Int) = apply { builder.setSmallIcon(icon) }
        fun setPriority(priority: Int) = apply { builder.setPriority(priority) }
        fun setStyle(style: Style?) = apply { builder.setStyle(style?.toFramework()) }
        fun setCustomContentView(contentView: RemoteViews?) = apply { builder.setCustomContentView(contentView) }
        fun setCustomBigContentView(contentView: RemoteViews?) = apply { builder.setCustomBigContentView(contentView) }
        fun setContentIntent(intent: PendingIntent?) = apply { builder.setContentIntent(intent) }
        fun build(): Notification = builder.build()
    }
}

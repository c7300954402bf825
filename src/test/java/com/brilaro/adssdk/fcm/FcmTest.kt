/*
 * Checks the push-notification path under Robolectric: FCMService handling a message intent,
 * FcmNotificationWorker building the notification, FcmHelper choosing layouts and managing topic
 * subscriptions, and loadNotificationBitmap. setUp starts a local HttpServer on a free port that
 * serves an image only at /icon.png, so iconUrl and featureUrl can point at an image that loads or
 * at one that returns 404. Image loads finish off the main thread, so the local waitFor alternates
 * idling the main looper with short sleeps until its condition holds. posted() reads what the
 * NotificationManager shadow received, and views() inflates a notification's RemoteViews so text
 * and image visibility can be checked. setUp also grants the notification permission, clears the
 * build type and flavor, and unsubscribes topics left by earlier tests.
 */
package com.brilaro.adssdk.fcm

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.ContextWrapper
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import com.brilaro.adssdk.Ads
import com.brilaro.adssdk.setNetworkConnected
import com.google.firebase.messaging.FirebaseMessaging
import com.quametor.sdk.R
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Duration
import java.util.Base64
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FcmTest {
    private lateinit var app: Application
    private lateinit var nm: NotificationManager
    private lateinit var server: HttpServer
    private lateinit var base: String
    /**
     * FirebaseMessaging is a process-wide instance, so its subscribed topics persist between tests
     * unless setUp removes them.
     */
    private val fm = FirebaseMessaging.getInstance()
    /**
     * Image bytes served as the body of /icon.png.
     */
    private val png = Base64.getDecoder()
        .decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        nm = app.getSystemService(NotificationManager::class.java)!!
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        setNetworkConnected(true)
        // A null build type and flavor make topic names get the ".debug" suffix that the topic
        // test expects.
        Ads.buildTypee = null
        Ads.buildFlavorr = null
        fm.subscribedTopics.forEach { fm.unsubscribeFromTopic(it) }
        // Images: /icon.png answers a PNG, anything else 404.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                val ok = ex.requestURI.path == "/icon.png"
                // A length of -1 tells HttpServer that the 404 response has no body.
                ex.sendResponseHeaders(if (ok) 200 else 404, if (ok) png.size.toLong() else -1)
                if (ok) ex.responseBody.write(png)
                ex.close()
            }
            start()
        }
        base = "http://127.0.0.1:${server.address.port}"
    }

    @After
    fun tearDown() = server.stop(0)

    private fun posted() = shadowOf(nm).allNotifications

    /** Runs the main looper (and waits for the IO image loads) until [done]. */
    private fun waitFor(done: () -> Boolean) {
        // Ten-second deadline. Each pass advances the main looper's clock by 500 ms, which also
        // runs delayed posts, then sleeps briefly so background image loads can finish.
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(20)
        }
        // Checks done() once more, so an expired deadline fails with "timed out".
        assertTrue("timed out", done())
    }

    /**
     * "from" defaults to "123"; passing null leaves the extra out, and the service then ignores
     * the message.
     */
    private fun message(vararg pairs: Pair<String, String>, from: String? = "123") = Intent().apply {
        from?.let { putExtra("from", it) }
        pairs.forEach { (k, v) -> putExtra(k, v) }
    }

    /**
     * Applying the RemoteViews into a FrameLayout parent inflates real views that can be queried.
     */
    private fun views(n: Notification) = n.bigContentView.apply(app, FrameLayout(app))
    /**
     * Gives null for a TextView that is not visible, so hidden fields compare as null.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id)!!.let { if (it.visibility == View.VISIBLE) it.text.toString() else null }
    private fun View.shown(id: Int) = findViewById<ImageView>(id)!!.visibility == View.VISIBLE

    @Test
    fun serviceMessagePostsTheDesignsCustomNotificationWithStoreLink() {
        val service = Robolectric.buildService(FCMService::class.java).create().get()
        // Design "4" with an uninstalled package, a loading icon, a 404 feature image and one
        // extra key that the service should ignore.
        service.onStartCommand(message(
            "title" to "Title", "subTitle" to "Sub", "desc" to "Body", "appLinkUrl" to "com.absent.app",
            "iconUrl" to "$base/icon.png", "featureUrl" to "$base/missing.png", "notificationDesign" to "4",
            "unknown" to "x"
        ), 0, 1)
        waitFor { posted().size == 1 }

        val n = posted().single()
        // The notification uses the "the_it_zon" channel, and the service has also registered that
        // channel with the manager.
        assertEquals("the_it_zon", n.channelId)
        assertNotNull(nm.getNotificationChannel("the_it_zon"))
        assertEquals(R.drawable.notify_icon, n.smallIcon.resId)
        // Design 4 uses the "four" layouts for both the collapsed and the expanded view.
        assertEquals(R.layout.collapsed_notification_design_four, n.contentView.layoutId)
        assertEquals(R.layout.expanded_notification_design_four, n.bigContentView.layoutId)
        val big = views(n)
        assertEquals(listOf("Title", "Sub", "Body"),
            listOf(big.text(R.id.tvNotificationTitle), big.text(R.id.tvSubTitle), big.text(R.id.tvNotificationBody)))
        // The icon loaded; the feature image failed (404) and is hidden.
        assertTrue(big.shown(R.id.ivNotificationIcon))
        assertTrue(!big.shown(R.id.ivNotificationImage))
        val collapsed = n.contentView.apply(app, FrameLayout(app))
        assertEquals("Title", collapsed.text(R.id.tvNotificationTitle))
        assertTrue(collapsed.shown(R.id.ivNotificationIcon))

        // Not installed: the tap opens the Play listing.
        val tap = shadowOf(n.contentIntent).savedIntent
        assertEquals(Intent.ACTION_VIEW, tap.action)
        assertEquals(FcmHelper.PLAY_STORE_LINK + "com.absent.app", tap.dataString)
    }

    @Test
    fun serviceSkipsWithoutFromEmptyTextEmptyLinkOrPermissionAndForgetsEarlierMessages() {
        val service = Robolectric.buildService(FCMService::class.java).create().get()
        // Idles the main looper after each message, so anything it posts is handled before the
        // next message is sent.
        fun send(i: Intent) {
            service.onStartCommand(i, 0, 1)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Each of these four messages is skipped for one reason: no sender, empty title and body
        // (a subtitle alone is not enough), an empty app link, and a denied notification
        // permission.
        send(message("title" to "T", "desc" to "B", from = null))
        send(message("title" to "", "desc" to "", "subTitle" to "S"))
        send(message("title" to "T", "desc" to "B", "appLinkUrl" to ""))
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        send(message("title" to "T", "desc" to "B"))
        assertEquals(0, posted().size)

        // Each message stands alone: no subtitle carried over, and a message without known keys
        // posts nothing.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        send(message("title" to "A", "subTitle" to "SubA", "desc" to "B"))
        val first = posted().single()
        send(message("title" to "B", "desc" to "B"))
        send(message("other" to "x"))
        assertEquals(2, posted().size)
        // Subtracting the first notification leaves the one posted for the second message; the
        // third message, with only an unknown key, added nothing.
        val second = (posted() - first).single()
        // No feature URL: the no-media expanded layout; no icon URL: the icon is hidden.
        assertEquals(R.layout.expanded_notification_no_media_design_one, second.bigContentView.layoutId)
        val big = views(second)
        assertEquals("B", big.text(R.id.tvNotificationTitle))
        assertNull(big.text(R.id.tvSubTitle))
        assertTrue(!big.shown(R.id.ivNotificationIcon))
    }

    @Test
    fun designsMapToTheirLayouts() {
        // Layout ids are looked up by name through reflection on R.layout, so each design number
        // can be matched with its expected layout names.
        val l = R.layout::class.java
        fun id(name: String) = l.getField(name).getInt(null)
        val names = listOf("one", "two", "three", "four", "five", "six", "seven")
        // Design 7 reuses collapsed layout one. Without media, design 6 falls back to expanded
        // layout three and design 7 to one; for example, ("6", "") gives collapsed six with
        // expanded no_media three.
        val collapsed = listOf("one", "two", "three", "four", "five", "six", "one")
        val noMedia = listOf("one", "two", "three", "four", "five", "three", "one")
        names.forEachIndexed { i, name ->
            val design = (i + 1).toString()
            assertEquals(design, Pair(id("collapsed_notification_design_${collapsed[i]}"), id("expanded_notification_design_$name")),
                FcmHelper.getCollapsedAndExpandedNotification(design, "u"))
            assertEquals(design, Pair(id("collapsed_notification_design_${collapsed[i]}"), id("expanded_notification_no_media_design_${noMedia[i]}")),
                FcmHelper.getCollapsedAndExpandedNotification(design, ""))
        }
        // An unknown design such as "9" falls back to the design-one layouts.
        assertEquals(Pair(R.layout.collapsed_notification_design_one, R.layout.expanded_notification_design_one),
            FcmHelper.getCollapsedAndExpandedNotification("9", "u"))
    }

    private fun worker(vararg pairs: Pair<String, String>, ctx: android.content.Context = app) =
        FcmNotificationWorker(ctx, WorkerParameters(Data(mapOf(*pairs))))

    private fun runWork(w: FcmNotificationWorker): Result {
        // doWork runs on the Main dispatcher, which is the looper waitFor idles; runBlocking only
        // reads the result of a job that has already finished.
        val job = CoroutineScope(Dispatchers.Main).async { w.doWork() }
        waitFor { job.isCompleted }
        return runBlocking { job.await() }
    }

    @Test
    fun workerPostsNotificationToInstalledAppAndRemovesDefaultOne() {
        // Installs com.other.app with a launcher activity, so the worker treats the link as
        // installed and its launch intent resolves to cn.
        val cn = ComponentName("com.other.app", "com.other.app.Main")
        shadowOf(app.packageManager).apply {
            installPackage(PackageInfo().apply { packageName = "com.other.app" })
            addActivityIfNotPresent(cn)
            addIntentFilterForActivity(cn, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        // Posts a notification tagged with the collapse key, on its own channel, for the worker to
        // remove.
        nm.createNotificationChannel(android.app.NotificationChannel("fcm_default", "d", NotificationManager.IMPORTANCE_LOW))
        nm.notify("campaign_collapse_key", 7, Notification.Builder(app, "fcm_default").setSmallIcon(R.drawable.notify_icon).build())

        val result = runWork(worker(
            FcmNotificationWorker.KEY_TITLE to "T", FcmNotificationWorker.KEY_SUB_TITLE to "S",
            FcmNotificationWorker.KEY_BODY to "Body", FcmNotificationWorker.KEY_APP_LINK to "com.other.app",
            FcmNotificationWorker.KEY_ICON_URL to "$base/missing.png", FcmNotificationWorker.KEY_FEATURE_URL to "$base/icon.png",
            FcmNotificationWorker.KEY_NOTIFICATION_DESIGN to "7"
        ))

        assertEquals(Result.success(), result)
        val n = posted().single()
        // Design 7 pairs collapsed layout one with expanded layout seven.
        assertEquals(R.layout.collapsed_notification_design_one, n.contentView.layoutId)
        assertEquals(R.layout.expanded_notification_design_seven, n.bigContentView.layoutId)
        val big = views(n)
        assertEquals("Body", big.text(R.id.tvNotificationBody))
        // The reverse of the service test: the feature image loaded and the icon returned 404.
        assertTrue(big.shown(R.id.ivNotificationImage))
        assertTrue(!big.shown(R.id.ivNotificationIcon))
        // Installed: the tap launches that app.
        val tap = shadowOf(n.contentIntent).savedIntent
        assertEquals(cn, tap.component)
        // The launch intent carries this "from" extra value.
        assertEquals("43636363", tap.getStringExtra("from"))
        // The default Firebase notification (tagged with the collapse key) is gone.
        assertTrue(nm.activeNotifications.none { it.tag == "campaign_collapse_key" })
    }

    @Test
    fun workerSkipsEmptyMessagesAndFailsOnException() {
        // Both messages lack what is needed to build a notification (a title, or a non-empty
        // link), so the worker reports success and posts nothing.
        assertEquals(Result.success(), runWork(worker(FcmNotificationWorker.KEY_SUB_TITLE to "S")))
        assertEquals(Result.success(), runWork(worker(FcmNotificationWorker.KEY_TITLE to "T", FcmNotificationWorker.KEY_APP_LINK to "")))
        assertEquals(0, posted().size)

        // A context whose getSystemService throws makes doWork return failure instead of throwing.
        val broken = object : ContextWrapper(app) {
            override fun getSystemService(name: String): Any? = throw IllegalStateException("no service")
        }
        assertEquals(Result.failure(), runWork(worker(FcmNotificationWorker.KEY_TITLE to "T", ctx = broken)))
    }

    /**
     * Waits up to five seconds for the success callback; a timeout returns false.
     */
    private fun topics(subscribe: Boolean): Boolean {
        val done = CountDownLatch(1)
        if (subscribe) FcmHelper.subscribeToTopic("news", 42, app, { done.countDown() })
        else FcmHelper.unSubscribeTopic("news", 42, app, { done.countDown() })
        return done.await(5, TimeUnit.SECONDS)
    }

    @Test
    fun topicsSubscribeBaseThenVersionWithDebugSuffixAndUnsubscribeBoth() {
        assertTrue(topics(true))
        // Both the base topic and the versioned topic "news_42_" get the debug suffix.
        assertEquals(setOf("news.debug", "news_42_.debug"), fm.subscribedTopics)
        assertTrue(topics(false))
        assertEquals(emptySet<String>(), fm.subscribedTopics)

        Ads.buildTypee = "release"
        Ads.buildFlavorr = "appProd"
        // With the release build type and the appProd flavor, the same calls subscribe to the
        // topics without a suffix.
        assertTrue(topics(true))
        assertEquals(setOf("news", "news_42_"), fm.subscribedTopics)
    }

    @Test
    fun topicsOfflineDoNothingAndMissingPermissionUnsubscribes() {
        assertTrue(topics(true))
        // While offline, neither the success nor the failure callback runs within 500 ms, and the
        // subscriptions stay unchanged.
        setNetworkConnected(false)
        val latch = CountDownLatch(1)
        FcmHelper.subscribeToTopic("other", 1, app, { latch.countDown() }, { latch.countDown() })
        FcmHelper.unSubscribeTopic("news", 42, app, { latch.countDown() }, { latch.countDown() })
        assertTrue(!latch.await(500, TimeUnit.MILLISECONDS))
        assertEquals(setOf("news.debug", "news_42_.debug"), fm.subscribedTopics)

        setNetworkConnected(true)
        // Without the notification permission, a subscribe call removes the existing subscriptions
        // instead. No callback is passed, so the set is polled for up to five seconds.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        FcmHelper.subscribeToTopic("news", 42, app)
        val end = System.currentTimeMillis() + 5_000
        while (fm.subscribedTopics.isNotEmpty() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(emptySet<String>(), fm.subscribedTopics)
    }

    @Test
    fun loadNotificationBitmapGivesBitmapOrNull() {
        // A served image gives a bitmap, while a 404 or a malformed URL gives null.
        assertNotNull(loadNotificationBitmap(app, "$base/icon.png"))
        assertNull(loadNotificationBitmap(app, "$base/missing.png"))
        assertNull(loadNotificationBitmap(app, "not a url"))
    }
}

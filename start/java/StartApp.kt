/*
 * Loads a properties file, starts a server process whose first output line ends with its port, and
 * points ApiConfig at it. It then fills the global location, settings, basket and offer stores,
 * all before MainActivity is built. After one second of main-looper time the window's view tree is
 * printed and drawn into a PNG. The server process is destroyed in finally, whatever step fails.
 */
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.client.data.store.LocationStore
import app.client.data.store.SettingsHolder
import app.client.ui.main.MainActivity
import app.client.App
import com.norneno.data.dto.TextData
import com.norneno.data.dto.cart.CartItem
import com.norneno.data.dto.cart.ChosenParameter
import com.norneno.data.dto.location.DeliveryInfo
import com.norneno.data.dto.location.DeliveryZone
import com.norneno.data.dto.location.Organization
import com.norneno.data.dto.settings.RegionalSettings
import com.norneno.data.dto.specialOffers.SpecialOffer
import com.norneno.data.dto.specialOffers.SpecialOfferType
import com.norneno.domain.cache.CartOrder
import common.app.data.config.api.ApiConfig
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration
import java.util.Properties

/**
 * The start command (README): starts the stand-in API server from stubs/, launches MainActivity
 * under Robolectric with the basket location of the given file, prints what the screen shows and
 * saves a picture of it under target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val settings = Properties()
        // Without -Dbasket the path is taken relative to the working directory.
        File(System.getProperty("basket", "start/basket.properties")).reader().use { settings.load(it) }
        // java runs the source file directly; redirectErrorStream merges stderr into the one
        // stream read below.
        val server = ProcessBuilder("java", "stubs/server/StubApiServer.java", "0", settings.getProperty("server.data"))
            .redirectErrorStream(true).start()
        try {
            // Blocks for the first line and takes its last space-separated word, so "... 51234"
            // gives 51234; if the server exits first, readLine gives null and trim throws.
            val port = server.inputStream.bufferedReader().readLine().trim().substringAfterLast(' ')
            ApiConfig.baseUrl = "http://127.0.0.1:$port/"
            applySettings(settings)

            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // Runs the work posted to the main looper during the first second before the screen is
            // read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            val screen = activity.window.decorView
            println("Screen: ${activity.title}")
            describe(screen, "  ")

            // Needs a laid-out decor view, since createBitmap throws on zero width or height;
            // pixels are drawn through the NATIVE graphics mode set on the class.
            val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
            screen.draw(Canvas(picture))
            val file = File("target/start/basket.png")
            file.parentFile.mkdirs()
            file.outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Picture: ${file.path}")
        } finally {
            server.destroy()
        }
    }

    private fun applySettings(settings: Properties) {
        // city.id is read for both the organization and the district, so they share one id.
        LocationStore.city = Organization(settings.getProperty("city.id").toInt(), settings.getProperty("city.name"), settings.getProperty("city.pickupHours"))
        LocationStore.district = DeliveryZone(settings.getProperty("district.name"), settings.getProperty("city.id").toInt())
        LocationStore.deliveryInfo = DeliveryInfo(settings.getProperty("delivery.hours"), settings.getProperty("delivery.offline").toBoolean(),
            settings.getProperty("delivery.price").toDouble(), settings.getProperty("delivery.minOrderSum").toDouble())
        LocationStore.pickupAddress = settings.getProperty("pickupAddress")
        LocationStore.currency = settings.getProperty("currency")
        // fields is a comma-separated list; each name is trimmed and made required.
        SettingsHolder.regionalSettings = RegionalSettings(settings.getProperty("fields").split(",").map { TextData(it.trim(), required = true) },
            settings.getProperty("phoneFormat"))

        val basket = App.instance.basket
        basket.isPickup = settings.getProperty("pickup").toBoolean()
        // Keys sort as strings, so item.10 comes before item.2.
        settings.stringPropertyNames().filter { it.startsWith("item.") }.sorted().forEach { key ->
            // name|categoryId|parameterId|cost|count|description
            val parts = settings.getProperty(key).split("|")
            val item = CartItem(parts[0], parts[1].toInt(), parts[2].toInt(), 1, ChosenParameter(parts[2].toInt(), parts[3].toDouble(), parts[5]))
            // Each item is built with count 1 and added parts[4] times, which leaves the counting
            // to addItem; parts[2] serves as both the item id and the parameter id.
            repeat(parts[4].toInt()) { basket.addItem(item) }
        }
        App.instance.cart.order = CartOrder(settings.stringPropertyNames().filter { it.startsWith("offer.") }.sorted().map { key ->
            // id|type|name|discount|promoCode (empty for an automatic offer)
            val parts = settings.getProperty(key).split("|")
            // An empty promo code becomes null; the type text must match a SpecialOfferType name
            // exactly, or valueOf throws.
            SpecialOffer(parts[0].toInt(), parts[2], parts[4].ifEmpty { null }, SpecialOfferType.valueOf(parts[1]), parts[3].toDouble())
        })
    }

    private fun describe(view: View, indent: String) {
        // Skips invisible and gone views along with their whole subtree.
        if (view.visibility != View.VISIBLE) {
            return
        }
        // Text views print their text, or the hint when the text is empty; images print only with
        // a drawable and an id, since the entry name needs the id.
        when (view) {
            is TextView -> if (view.text.isNotEmpty() || view.hint != null) println("$indent${view.javaClass.simpleName}: ${view.text.ifEmpty { "(hint) " + view.hint }}")
            is ImageView -> if (view.drawable != null && view.id != View.NO_ID) println("${indent}Image: ${view.resources.getResourceEntryName(view.id)}")
        }
        if (view is ViewGroup) {
            for (index in 0 until view.childCount) {
                // Children keep the same indent, so the output is flat rather than nested.
                describe(view.getChildAt(index), indent)
            }
        }
    }
}

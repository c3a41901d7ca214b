/*
 * Shows a static map image for a location and handles two actions. setLocation hides the view when
 * given null; otherwise it posts run. run waits until the map image has been measured, builds a
 * Google Static Maps URL sized to the image with the width capped at 640 px, loads it, and then
 * makes the whole view clickable. Clicking createRoad opens a route URL in the browser; a click on
 * the view itself opens the organization-on-map screen.
 */
package feature.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import app.base.Navigator
import com.google.android.gms.maps.model.LatLng
import feature.analytics.EventTracker
import feature.analytics.event.AnalyticsEvent
import feature.navigation.OrganizationOnMapScreen
import feature.ui.activity.filter.GeoPointModelParser
import feature.ui.view.photo.PhotoLoaderWrapper
import java.util.Locale
import ru.albetro.app.R

class GeoPointViewController : RelativeLayout, View.OnClickListener, Runnable {

    private lateinit var staticMapImage: PhotoLoaderWrapper
    private var location: LatLng? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setLocation(location: LatLng?) {
        visibility = if (location != null) View.VISIBLE else View.GONE
        this.location = location
        // run is posted so it executes after layout; a null location cancels any pending run.
        if (location != null) post(this) else removeCallbacks(this)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.createRoad -> {
                EventTracker(AnalyticsEvent.plci_did_open_route).send()
                // Concatenating with "" uses Double.toString, which always writes a '.' decimal
                // point.
                Navigator.openInBrowser(this.context, String.format(resources.getString(R.string.create_road_intent_data),
                        "" + location!!.latitude,
                        "" + location!!.longitude))
            }
            else -> {
                OrganizationOnMapScreen(GeoPointModelParser(location)).execute()
            }
        }
    }

    public override fun onFinishInflate() {
        super.onFinishInflate()
        // The `!!` calls require the layout to contain these ids; the whole view only becomes
        // clickable later, in run.
        staticMapImage = findViewById<PhotoLoaderWrapper>(android.R.id.icon)!!
        findViewById<View>(R.id.createRoad)!!.setOnClickListener(this)
    }

    override fun run() {
        var width = staticMapImage.measuredWidth
        // A width of 0 means the image has not been laid out yet, so run retries every 100 ms
        // until it has.
        if (width == 0) {
            postDelayed(this, 100)
            return
        }
        var height = staticMapImage.measuredHeight
        // scale down to at most 640 px wide, keeping the aspect ratio
        val widthF = width.toFloat()
        // Example: a 1080x400 image becomes 640 wide and 400*640/1080 = 237 px high, keeping the
        // aspect ratio.
        if (widthF > 640f) {
            height = (height * 640f / widthF).toInt()
            width = 640
        }

        staticMapImage.setPhotoId("google static map")
        // Locale.US keeps the decimal point in the coordinates. %1$s and %2$s are used twice, for
        // the map center and for the marker position, and the API key from resources is appended
        // after the format.
        staticMapImage.loadImage(String.format(Locale.US,
                "https://maps.googleapis.com/maps/api/staticmap?center=%1\$s,%2\$s&size=%3\$dx%4\$d&markers=anchor:center|icon:http://placecatalog.example/images/map/markers/marker_64.png|%1\$s,%2\$s&zoom=12&language=ru&key=",
                location!!.latitude,
                location!!.longitude,
                width,
                height) + resources.getString(R.string.google_api))

        setOnClickListener(this)
    }
}

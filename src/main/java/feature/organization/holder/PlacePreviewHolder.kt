/*
 * Shows a place's rating text and masked photo. reset clears both, while bindRating sets them from
 * a pair of an optional string and a rating.
 */
package feature.organization.holder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import feature.ui.view.photo.PlacePreviewPhoto
import ru.albetro.app.R

class PlacePreviewHolder(view: View) : RecyclerView.ViewHolder(view) {

    private val photoView: PlacePreviewPhoto = view.findViewById<PlacePreviewPhoto>(android.R.id.icon)!!
    private val ratingView: TextView = view.findViewById<TextView>(R.id.ratingStars)!!

    fun reset() {
        showRating(0F)
        photoView.loadMasked(null, false)
    }

    fun bindRating(model: Pair<String?, Float>) {
        showRating(model.second)
        // The masked flag is true only for a positive rating.
        photoView.loadMasked(model.first, model.second > 0)
    }

    private fun showRating(rating: Float) {
        if (rating > 0) {
            // A rating of 4.5 shows as "4,5", and zero or less hides the text, so reset's 0F hides
            // it.
            ratingView.text = rating.toString().replace(".", ",")
            ratingView.visibility = View.VISIBLE
        } else
            ratingView.visibility = View.GONE
    }
}

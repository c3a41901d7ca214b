/*
 * Shows an onboarding overlay that covers the screen in the onboarding colour, except for a
 * rounded window over bounds taken from the model's state. onCreate switches the status bar to
 * that colour, and onClick puts the old colour back. onResume adds a click target over the window,
 * sends backdrop and close-button clicks to the same onClick, and schedules OverlayBitmapTask to
 * paint the cut-out background once the root is measured. Every click closes the screen and
 * reports whether the window itself was tapped.
 */
package feature.ui.fragment.impl.onboarding

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import app.base.BaseFragment
import feature.analytics.map.SearchFlagChange
import feature.ui.activity.BaseFeatureModel
import ru.albetro.app.R

abstract class OnBoardingImpl : BaseFragment<OnBoardingImpl.OnBoardingModel>(), View.OnClickListener {

    override val modelClass: Class<OnBoardingModel> = OnBoardingModel::class.java

    /**
     * Status bar colour in place before this screen, restored on close.
     */
    private var savedStatusBarColor: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        savedStatusBarColor = activity!!.window!!.statusBarColor
        activity?.window?.run {
            statusBarColor = ContextCompat.getColor(this@OnBoardingImpl.context!!, R.color.onboarding_background)
        }
    }

    override fun onResume() {
        super.onResume()
        // Bounds are left, top, right and bottom in the root's pixels; the !! makes missing bounds
        // throw.
        val bounds = activityViewModel.state.arr!!
        //add a click area over the given bounds to root view
        View(context).also {
            it.id = android.R.id.button1
            // Bounds [40, 100, 240, 160] give a target 200 by 60 placed at (40, 100).
            val w = bounds[2] - bounds[0]
            val h = bounds[3] - bounds[1]
            val params = RelativeLayout.LayoutParams(w, h).apply {
                leftMargin = bounds[0]
                topMargin = bounds[1]
            }

            it.setOnClickListener(this)
            (view as ViewGroup).addView(it, params)
            //prepare to close screen on click on backdrop
            view?.setOnClickListener(this)
            //close btn
            view?.findViewById<View>(R.id.closeButton)?.setOnClickListener(this)
            //draw clipped bitmap as background
            val uiHandler = Handler()
            // The task is posted rather than run, so it can wait for a measured root before
            // painting.
            uiHandler.postDelayed(OverlayBitmapTask(uiHandler, view!!, bounds), 100L)
        }
    }

    override fun onClick(v: View) {
        activity?.window?.run { statusBarColor = savedStatusBarColor }
        // Only the window target, whose id is button1, reports true; the backdrop and the close
        // button report false.
        SearchFlagChange(v.id == android.R.id.button1).post()
        activity?.onBackPressed()
    }

    class OnBoardingModel : BaseFeatureModel() {

        val state = OnBoardingParser()

        /**
         * Parses the bundles into state before the base loading.
         */
        override fun loadBundles(vararg bundle: Bundle?): BaseFeatureModel {
            state.parseBundles(*bundle)
            return super.loadBundles(*bundle)
        }
    }

    @SuppressLint("StaticFieldLeak")
    class OverlayBitmapTask(private val handler: Handler, private val targetView: View, private val bounds: IntArray) : AsyncTask<Void, Void, Bitmap>(), Runnable {

        /**
         * Fills a bitmap the size of the root with the overlay colour, then DST_OUT clears the
         * pixels under a rounded rectangle with a 4 dp radius, so the window shows through.
         */
        override fun doInBackground(vararg voids: Void): Bitmap {
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            val bitmap = Bitmap.createBitmap(targetView.measuredWidth, targetView.measuredHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val targetRect = RectF(bounds[0].toFloat(), bounds[1].toFloat(), bounds[2].toFloat(), bounds[3].toFloat())
            canvas.drawColor(ContextCompat.getColor(targetView.context, R.color.onboarding_background))
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
            val radius = 4 * targetView.resources.displayMetrics.density
            canvas.drawRoundRect(targetRect, radius, radius, paint)
            return bitmap
        }

        /**
         * Polls every 100 ms until the root has a size, then starts the task once; a zero width or
         * height would make createBitmap throw.
         */
        override fun run() {
            if (targetView.measuredWidth > 0 && targetView.measuredHeight > 0) {
                execute()
            } else {
                handler.postDelayed(this, 100L)
            }
        }

        /**
         * Runs on the main thread and sets the cut-out bitmap as the root's background.
         */
        override fun onPostExecute(result: Bitmap) {
            targetView.background = BitmapDrawable(targetView.resources, result)
        }
    }
}

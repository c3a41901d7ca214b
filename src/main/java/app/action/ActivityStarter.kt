/*
 * Starts a given Activity class for a result, after folding every added BundleSerializable into
 * one Bundle of extras, and can finish the calling activity right after.
 */
package app.action

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.Action
import app.BundleSerializable

/**
 * Pass data as Bundle (Parser) to the started Activity.
 */
open class ActivityStarter(
        private val clz: Class<*>,
        private val finishOnResult: Boolean = false,
        private val requestCode : Int = -1,
        private val parsers : ArrayList<BundleSerializable> = arrayListOf()
) : Action() {
    fun addParser(parser: BundleSerializable) {
        parsers.add(parser)
    }

    fun start(activity: Activity) {
        var input: Bundle? = null
        // Each parser gets the previous parser's Bundle, starting from null, so the last return
        // value becomes the extras; with no parsers, none are added.
        for (parser in parsers) {
            input = parser.serialize(input)
        }
        val intent = Intent(activity, clz)
        input?.let {
            intent.putExtras(it)
        }
        // With the default requestCode of -1, no result comes back, since negative codes act like
        // startActivity.
        activity.startActivityForResult(intent, requestCode)
        if(finishOnResult) {
            activity.finish()
        }
    }
}

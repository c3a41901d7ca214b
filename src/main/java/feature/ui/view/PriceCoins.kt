/*
 * Shows a price level as four coin images taken from its inflated children, or hides itself when
 * the value is -1.
 */
package feature.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import ru.albetro.app.R

class PriceCoins : RelativeLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var coin1:ImageView? = null
    private var coin2:ImageView? = null
    private var coin3:ImageView? = null
    private var coin4:ImageView? = null

    /**
     * The four ImageViews are looked up once from the inflated children, and setValue relies on
     * this having run.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        coin1 = findViewById(R.id.price1)
        coin2 = findViewById(R.id.price2)
        coin3 = findViewById(R.id.price3)
        coin4 = findViewById(R.id.price4)
    }

    /**
     * coin1 always gets price_1, coins 2 through value+1 get price_2, and the remaining coins get
     * price_3. For value 2, coins 2 and 3 use price_2 and coin 4 uses price_3. Values of 3 or more
     * give price_2 on all three, and negatives other than -1 act like 0.
     */
    fun setValue(value:Int) {
        if(value == -1) visibility = View.GONE
        else {
            coin1!!.setImageResource(R.drawable.ic_vector_price_1)
            if(value > 0) {
                coin2!!.setImageResource(R.drawable.ic_vector_price_2)
                if(value > 1) {
                    coin3!!.setImageResource(R.drawable.ic_vector_price_2)
                    if(value > 2) coin4!!.setImageResource(R.drawable.ic_vector_price_2) else coin4!!.setImageResource(R.drawable.ic_vector_price_3)
                } else {
                    coin3!!.setImageResource(R.drawable.ic_vector_price_3)
                    coin4!!.setImageResource(R.drawable.ic_vector_price_3)
                }
            } else {
                coin2!!.setImageResource(R.drawable.ic_vector_price_3)
                coin3!!.setImageResource(R.drawable.ic_vector_price_3)
                coin4!!.setImageResource(R.drawable.ic_vector_price_3)
            }
            visibility = View.VISIBLE
        }
    }
}

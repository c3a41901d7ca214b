/*
 * Reads four optional drawable attributes of the TextDrawable styleable from a TextView's XML
 * attributes and default style. It loads each one through ContextCompat and sets them as the
 * view's compound drawables at their intrinsic sizes.
 */
package feature.ui.view.progress;

import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.TintTypedArray;
import androidx.core.content.ContextCompat;

import ru.albetro.app.R;

public class TextDrawableHelper {
    public static void applyDrawables(TextView textView, AttributeSet attrs, int defStyleAttrId) {
        TintTypedArray a = TintTypedArray.obtainStyledAttributes(textView.getContext(), attrs, R.styleable.TextDrawable, defStyleAttrId, 0);
        Drawable drawableLeft = null;
        Drawable drawableRight = null;
        Drawable drawableTop = null;
        Drawable drawableBottom = null;
        if (a.hasValue(R.styleable.TextDrawable_textDrawableRight))
            drawableRight = ContextCompat.getDrawable(textView.getContext(), a.getResourceId(R.styleable.TextDrawable_textDrawableRight, 0));
        if (a.hasValue(R.styleable.TextDrawable_textDrawableBottom))
            drawableBottom = ContextCompat.getDrawable(textView.getContext(), a.getResourceId(R.styleable.TextDrawable_textDrawableBottom, 0));
        if (a.hasValue(R.styleable.TextDrawable_textDrawableTop))
            drawableTop = ContextCompat.getDrawable(textView.getContext(), a.getResourceId(R.styleable.TextDrawable_textDrawableTop, 0));
        if (a.hasValue(R.styleable.TextDrawable_textDrawableLeft))
            drawableLeft = ContextCompat.getDrawable(textView.getContext(), a.getResourceId(R.styleable.TextDrawable_textDrawableLeft, 0));
        // The array is recycled before returning; the drawables already loaded do not depend on
        // it.
        a.recycle();

        // A side whose attribute is absent is passed as null, which clears any compound drawable
        // already set on that side.
        textView.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, drawableTop, drawableRight, drawableBottom);
    }
}

/*
 * A photo loader view whose images get rounded top corners: each constructor appends a corner
 * transformation, sized by a dimension resource, to the inherited transformation list.
 */
package feature.ui.view

import android.content.Context
import android.util.AttributeSet
import feature.ui.view.photo.PhotoLoaderWrapper
import quatara.widget.image.transform.CornerTransformation
import ru.albetro.app.R

class LocationPhoto: PhotoLoaderWrapper {

	constructor(context: Context) : super(context) {
		// Each of the three constructors repeats this add, so any new constructor must do the same
		// or its images keep square top corners.
		listTransformations.add(CornerTransformation(resources.getDimensionPixelOffset(R.dimen.quatara_widget_image_corner), CornerTransformation.Side.TOP))
	}

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
		listTransformations.add(CornerTransformation(resources.getDimensionPixelOffset(R.dimen.quatara_widget_image_corner), CornerTransformation.Side.TOP))
	}

	constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
		listTransformations.add(CornerTransformation(resources.getDimensionPixelOffset(R.dimen.quatara_widget_image_corner), CornerTransformation.Side.TOP))
	}

}

package pl.polidea.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * STAND-IN for pl.polidea.view.ZoomView from the android-zoom-view jar, which no package
 * registry serves. The app only imports it and declares a field of this type
 * (TreeViewController), so this class has just the usual constructors and does no zooming.
 */
public class ZoomView extends FrameLayout {

	public ZoomView(Context context) {
		super(context);
	}

	public ZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

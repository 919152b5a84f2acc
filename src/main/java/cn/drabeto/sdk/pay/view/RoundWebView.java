package cn.drabeto.sdk.pay.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 圆角 WebView
 */
public class RoundWebView extends WebView {

	private int radius;
	private final Path path = new Path();

	public RoundWebView(Context context) {
		super(context);
	}

	public RoundWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRadius(int radius) {
		this.radius = radius;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (radius > 0) {
			path.reset();
			path.addRoundRect(new RectF(getScrollX(), getScrollY(), getScrollX() + getWidth(),
					getScrollY() + getHeight()), radius, radius, Path.Direction.CW);
			canvas.clipPath(path);
		}
		super.onDraw(canvas);
	}
}

package cn.drabeto.sdk.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * 浮标的添加与移除
 */
public class MyWindowManager {

	/**
	 * 浮标上次的位置, 再次显示时沿用
	 */
	public static WindowManager.LayoutParams turnWindowParams;

	private static FloatBallView smallWindow;

	public static boolean isWindowShowing() {
		return smallWindow != null;
	}

	/**
	 * 创建浮标并显示在游戏界面上
	 */
	public static void createSmallWindow(Context context) {
		if (smallWindow != null) {
			return;
		}
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		FloatBallView ball = new FloatBallView(context);
		WindowManager.LayoutParams params = turnWindowParams;
		if (params == null) {
			params = new WindowManager.LayoutParams();
			params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
			params.format = PixelFormat.RGBA_8888;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			params.gravity = Gravity.LEFT | Gravity.TOP;
			params.width = FloatBallView.viewWidth;
			params.height = FloatBallView.viewHeight;
			params.x = 0;
			params.y = context.getResources().getDisplayMetrics().heightPixels / 2;
		}
		try {
			windowManager.addView(ball, params);
		} catch (WindowManager.BadTokenException e) {   // 非 Activity 的 context 没有窗口 token：下次检查再试
			Log.e("MyWindowManager", "MyWindowManager createSmallWindow " + e);
			return;
		}
		smallWindow = ball;
		smallWindow.setParams(params);
	}

	/**
	 * 移除浮标, 记下它的位置
	 */
	public static void removefloatWindow(Context context) {
		if (smallWindow != null) {
			turnWindowParams = (WindowManager.LayoutParams) smallWindow.getLayoutParams();
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(smallWindow);
			smallWindow = null;
		}
	}
}

package cn.drabeto.sdk.floatwindow;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * 浮标服务: 运行期间按 canopenfloat 显示或移除浮标
 */
public class FloatWindowService extends Service {

	public static Context AppContent;
	public static boolean canopenfloat = false;
	public static boolean isshowflat = false;

	private static final long CHECK_INTERVAL = 500;
	private final Handler handler = new Handler();

	private final Runnable refresh = new Runnable() {
		@Override
		public void run() {
			Context context = AppContent != null ? AppContent : FloatWindowService.this;
			if (canopenfloat && !MyWindowManager.isWindowShowing()) {
				MyWindowManager.createSmallWindow(context);
			} else if (!canopenfloat && MyWindowManager.isWindowShowing()) {
				MyWindowManager.removefloatWindow(context.getApplicationContext());
			}
			handler.postDelayed(this, CHECK_INTERVAL);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handler.removeCallbacks(refresh);
		handler.post(refresh);
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(refresh);
		MyWindowManager.removefloatWindow(getApplicationContext());
		super.onDestroy();
	}
}

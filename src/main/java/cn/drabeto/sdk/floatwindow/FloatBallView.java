/*
 * Shows a draggable floating icon in a window placed through WindowManager. A release within the
 * system touch slop counts as a tap and opens a full-screen FloatWebView; a longer release counts
 * as a drag. After a drag, and from setParams on most branches, a background thread waits about
 * two seconds and then posts runnableUi to the handler's thread. runnableUi picks the nearest of
 * the left, right and bottom edges, and autoEdgeTask slides the icon partly off that edge. The
 * touch handler, runnableUi and autoEdgeTask all share mParams, so setParams must run before any
 * touch. The static moveaction flag cancels a pending slide when it becomes 2 or 3.
 */
package cn.drabeto.sdk.floatwindow;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.Method;

import cn.drabeto.sdk.JudgeMIUI;
import cn.drabeto.sdk.common.utils.NetworkImpl;
import cn.drabeto.sdk.common.utils.ResUtil;
import cn.drabeto.sdk.entity.GuildBaseInfo;
import cn.drabeto.sdk.login.utils.HttpReq;
import cn.drabeto.sdk.utils.SpMmkvUtils;
import cn.drabeto.sdk.utils.TipMessSingle;

/**
 * 浮动窗口
 * @描述:FloatBallView.java
 */
public class FloatBallView extends LinearLayout {

	/**
	 * Edge codes passed to autoEdgeTask; runnableUi only ever chooses LEFT, RIGHT or BOTTOM.
	 */
	private static final int LEFT = 1;
	private static final int RIGHT = 2;
	private static final int TOP = 3;
	private static final int BOTTOM = 4;
	/**
	 * 浮动窗口小视图的宽度
	 */
	public static int viewWidth;

	/**
	 * 浮动窗口小视图的高度
	 */

	public static int viewHeight;

	/**
	 * 浮动窗口的WebView
	 */

	private FloatWebView mFloatWebView = null;
	/**
	 * 小浮标布局参数
	 */
	private WindowManager.LayoutParams mParams;

	/**
	 * 用于更新浮标位置
	 */
	private final WindowManager windowManager;

	/**
	 * 手指当前在屏幕上的横坐标
	 */
	private float xInScreen;

	/**
	 * 手指当前在屏幕上的纵坐标
	 */
	private float yInScreen;

	/**
	 * 手指按住屏幕时候的横坐标
	 */
	private float xDownInScreen;
	/**
	 * 手指按住屏幕时候的纵坐标
	 */
	private float yDownInScreen;
	/**
	 * 手指按住屏幕时的相对小窗口的横坐标
	 */
	private float xInView;
	/**
	 * 手指按住屏幕时的相对小窗口的纵坐标
	 */
	private float yInView;
	/**
	 * 手机屏幕高度
	 */
	private int screenHeight;

	/**
	 * 手机的屏幕宽度
	 */
	private int screenWidth;

	/**
	 * 将某些事件转变为handler 类对象
	 */
	private final android.os.Handler handler;
	/**
	 * 用户开始的touch位
	 */
	public static int moveaction;
	
	private final Context mcontext;

	public FloatBallView(Context context) {
		super(context);
		mcontext = context;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);	
		// A Handler created this way is bound to the constructing thread's looper, which is where
		// runnableUi later runs.
		handler = new android.os.Handler();
		// 自动移动的监听器设为1
		moveaction = 1;
		LayoutInflater.from(context).inflate(ResUtil.getLayoutId(context, "guild_floatwindow"), this);
		View mView = findViewById(ResUtil.getId(context, "small_window_layout"));
		// viewWidth and viewHeight are static, so each new instance overwrites the size used by
		// all edge calculations.
		viewWidth = mView.getLayoutParams().width;
		viewHeight = mView.getLayoutParams().height;
		mRedpoint = (ImageView) findViewById(ResUtil.getId(context, "badgeview"));
		
		// A zero FloatWebView.redpointModule hides the unread badge; any other value shows it.
		if (FloatWebView.redpointModule == 0) {
			mRedpoint.setVisibility(IMAGE_INVISIBLE);
			Log.e("FloatWindowViewredpoint", "FloatWindowViewredpoint");
		} else {
			mRedpoint.setVisibility(IMAGE_VISIBLE);
		}
		
		String float_ico = GuildBaseInfo.getInstance().getMetaUrl(context, "ICON");
		ImageView floatButton = (ImageView) findViewById(ResUtil.getId(context, "float_percent"));
		// The icon drawable is looked up by the resource name stored under the ICON meta key.
		floatButton.setImageResource(ResUtil.getDrawableId(context, float_ico));
	}

	/**
	 * 判断Android设备是否有自带虚拟按键
	 * 
	 * @param context
	 * @return
	 */
	public boolean hasNavBar(Context context) {
		// Starts from the framework bool config_showNavigationBar. The qemu.hw.mainkeys system
		// property, read by reflection, then overrides it: "1" forces false and "0" forces true.
		// Any other value, or a reflection failure, keeps the resource answer.
		Resources res = context.getResources();
		int resourceId = res.getIdentifier("config_showNavigationBar", "bool",
				"android");
		boolean hasNavBar = false;
		if (resourceId > 0) {
			hasNavBar = res.getBoolean(resourceId);
		}
		try {
			// 存在上面的判断异常情况，继续判断
			Class<?> systemPropertiesClass = Class
					.forName("android.os.SystemProperties");
			Method m = systemPropertiesClass.getMethod("get", String.class);
			String navBarOverride = (String) m.invoke(systemPropertiesClass,
					"qemu.hw.mainkeys");
			if ("1".equals(navBarOverride)) {
				hasNavBar = false;
			} else if ("0".equals(navBarOverride)) {
				hasNavBar = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return hasNavBar;
	}

	/**
	 * 获取Android设备navigationbar的高度
	 */
	private int getNavigationBarHeight() {
		// Reads the framework dimen navigation_bar_height in pixels. It is used only to widen the
		// right-edge target in landscape.
		Resources resources = mcontext.getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height",
				"dimen", "android");
		int height = resources.getDimensionPixelSize(resourceId);
		return height;
	}

	/**
	 * 计算坐标之间的距离
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @return
	 */
	public static double getDistance(double x1, double y1, double x2, double y2) {
		// Euclidean distance; for example, (0,0) to (3,4) gives 5.
		return Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));

	}

	/*
	 * red 未读消息 提示
	 */
	private final static int IMAGE_INVISIBLE = View.INVISIBLE;
	private final static int IMAGE_VISIBLE = View.VISIBLE;
	private final ImageView mRedpoint;


	/**
	 * 处理用户触摸事件
	 * @param event
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch restores full opacity, undoing the 0.5 alpha set when the icon last snapped
		// to an edge.
		mParams.alpha = 1;
		windowManager.updateViewLayout(this, mParams);
		switch (event.getAction()) {
		// 按下事件，对数据初始化
		case MotionEvent.ACTION_DOWN:

			// getX/getY are relative to the view and getRawX/getRawY to the screen. Keeping the
			// in-view offset stops the icon from jumping under the finger while dragging.
			xInView = event.getX();
			yInView = event.getY();
			xDownInScreen = event.getRawX();
			yDownInScreen = event.getRawY();
			// Resetting the current point to the down point makes a tap with no MOVE events
			// measure a distance of 0.
			xInScreen = event.getRawX();
			yInScreen = event.getRawY();
			// Setting moveaction to 2 makes any pending FinalautoMove thread return at its next
			// check.
			moveaction = 2;
			break;
		case MotionEvent.ACTION_MOVE:
			xInScreen = event.getRawX();
			yInScreen = event.getRawY();
			updateViewPosition();
			moveaction = 2;
			break;
		case MotionEvent.ACTION_UP:
			// 没有拖动时候 为移动距离为0 所以为点击 弹出浮窗口
			double distance = getDistance(xDownInScreen, yDownInScreen, xInScreen, yInScreen);
			// Example: with a slop of 8 px, a finger that drifts 3 px across and 4 px down moves 5
			// px, which counts as a tap.
			float balance = ViewConfiguration.get(getContext()).getScaledTouchSlop();   // 系统的点击/拖动分界
			if (distance < balance) {
				// 弹出webview
				openWebEdit();
				// 禁止提前执行自动移动
				moveaction = 2;
				// 点击后隐藏 redpoint
				mRedpoint.setVisibility(IMAGE_INVISIBLE);
			} else {
				// 不是点击了，自动靠边 完成后改为1
				moveaction = 1;
				FinalautoMove();
			}
			break;
		}
		// Returning true consumes DOWN, so the MOVE and UP events for the gesture are delivered
		// here.
		return true;
	}

	/**
	 * Polls 20 times at 100 ms each, about 2 s in total. It stops early if moveaction becomes 2 or
	 * 3 or FloatWindowService.canopenfloat is false; otherwise it posts runnableUi.
	 */
	private void FinalautoMove() {

		new Thread() {

			@Override
			public void run() {
				for(int i =0 ;i<20;i++){
					try {
						// An interrupt only prints the trace, and the loop carries on with the
						// next tick.
						Thread.sleep(100);
						if (moveaction == 2) {
							return;
						} 
						if (FloatWindowService.canopenfloat ==false) {
							return;
						} 
						if (moveaction == 3) {
							return;
						} 
						
					} catch (InterruptedException e) {
						e.printStackTrace();
					}	
				}
				
				handler.post(runnableUi);
			}
		}.start();
	}

	/**
	 * 靠边动画
	 */

	Runnable runnableUi = new Runnable() {
		@Override
		public void run() {
			
			// Reads the current display size on each snap, so a rotation since the last snap is
			// taken into account.
			DisplayMetrics dm = new DisplayMetrics();
			// 取得窗口属性
			windowManager.getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			int toBottom = screenHeight - mParams.y - viewHeight;
			int toLeft = mParams.x;
			int toRight = screenWidth - mParams.x - viewWidth;
			int screenMin = toLeft;
			int direction = LEFT;

			// 若离右侧更近
			if (toRight < toLeft) {
				screenMin = toRight;
				direction = RIGHT;
			}
			// 若离底侧更近
			if (toBottom < screenMin) {
				screenMin = toBottom;
				direction = BOTTOM;
			}
			new autoEdgeTask().execute(direction);
			// The alpha change only reaches the screen at the next updateViewLayout, which
			// autoEdgeTask's progress updates perform.
			mParams.alpha = 0.5f;
		}
	};

	/**
	 * 将小悬浮窗的参数传入，用于更新小悬浮窗的位置。
	 *
	 * @param params
	 *            小悬浮窗的参数
	 */
	public void setParams(WindowManager.LayoutParams params) {
		// Stores the params and starts the initial auto-move when SYSTEM_ALERT_WINDOW is granted.
		// Without that permission it starts the auto-move only when the JudgeMIUI check is false.
		mParams = params;
		PackageManager pm = mcontext.getPackageManager();
		String packageName = mcontext.getPackageName();
		if (pm.checkPermission("android.permission.SYSTEM_ALERT_WINDOW",
				packageName) == PackageManager.PERMISSION_GRANTED) {
			FinalautoMove();

		} else {
			if (JudgeMIUI.isMIUI()) {

			} else {
				FinalautoMove();

			}
		}

	}

	/**
	 * 更新小悬浮窗在屏幕中的位置。
	 */
	private void updateViewPosition() {
		// Skips layout updates until the finger leaves its down point. Example: grabbed at (20,30)
		// inside the view and now at (500,800) on screen, the window moves to (480,770).
		if (xDownInScreen != xInScreen || yDownInScreen != yInScreen) {
			mParams.x = (int) (xInScreen - xInView);
			mParams.y = (int) (yInScreen - yInView);

			// 刷新UI界面
			windowManager.updateViewLayout(this, mParams);
		}
	}

	/**
	 * 跳出webeditview
	 */
	private void openWebEdit() {
		// Ignores a tap while the web window is already showing, and shows a toast instead of
		// opening when there is no network.
		if (mFloatWebView != null && mFloatWebView.isShowing()) { // 窗口已经在显示中
			return;
		}
		if (!NetworkImpl.isNetworkConnected(mcontext)) { // 网络断开
			Toast.makeText(getContext(), TipMessSingle.ten_networkerr, Toast.LENGTH_LONG).show();
			return;
		}
		// The ball's current params are handed to MyWindowManager.turnWindowParams before the ball
		// window is removed.
		MyWindowManager.turnWindowParams = mParams;
		MyWindowManager.removefloatWindow(mcontext.getApplicationContext());
		// Clearing canopenfloat also ends any pending FinalautoMove thread at its next check.
		FloatWindowService.canopenfloat = false;
		mFloatWebView = new FloatWebView(mcontext, HttpReq.doFloatWebRequest(
				GuildBaseInfo.getInstance().buildFloatWebParamGuild(mcontext)));	
		// 先检查域名，如果是https，再判断是否优先使用https
		String api_url = GuildBaseInfo.getInstance().getMetaUrl("API_URL");
		String urlString = "";
		// When API_URL contains "https" and a non-empty KEY_HTTPS_FLOAT_URL is stored, that stored
		// URL is used as is. Otherwise the URL is built by HttpReq.doFloatWebRequest.
		if (api_url.contains("https") == true) {
			// 判断https切换开关
			if (needHttpsFloat(mcontext)) {
				// 需要切换https域名
				urlString = SpMmkvUtils.getValue(mcontext,
						"KEY_HTTPS_FLOAT_URL");
			} else {
				// 不需要切换https域名
				urlString = HttpReq.doFloatWebRequest(GuildBaseInfo.getInstance()
						.buildFloatWebParamGuild(mcontext));
			}
		} else {
			// 不需要切换https域名
			urlString = HttpReq.doFloatWebRequest(GuildBaseInfo.getInstance()
					.buildFloatWebParamGuild(mcontext));
		}		
		mFloatWebView = new FloatWebView(mcontext, urlString);

				
		mFloatWebView.show();
		// 设置浮动窗口属性
		Window window = mFloatWebView.getWindow();
		// The web window is anchored at the bottom with no decor padding and fills the screen.
		window.setGravity(Gravity.BOTTOM);
		window.getDecorView().setPadding(0, 0, 0, 0);

		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 布局宽度
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;// 布局高度
		window.setAttributes(lp);
	}

	/**
	 * 异步任务 自动靠边动画
	 */

	class autoEdgeTask extends AsyncTask<Integer, Void, Void> {

		/**
		 * Runs off the main thread, stepping the icon 10 px every 5 ms and calling publishProgress
		 * to apply each step on the UI thread.
		 */
		@Override
		protected Void doInBackground(Integer... params) {
			// 根据哪个边界来移动，
			switch (params[0]) {
			case BOTTOM: {
				while (true) {
					if (!(mParams.y < screenHeight - viewHeight / 2)) {
						break;
					}
					// 根据bootom向下为正方向增量
					mParams.y += 10;
					publishProgress();

					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// 底侧终点
				mParams.y = screenHeight - viewHeight / 3;
				publishProgress();
				break;
			}

			case LEFT: {
				// 向左循环移动
				while (true) {
					if (!(mParams.x > -(viewWidth / 2))) {
						break;
					}
					mParams.x -= 10;
					publishProgress();
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// 左侧终点 左为负数
				mParams.x = -(viewWidth * 2 / 3);
				publishProgress();
				break;
			}
			case RIGHT: {
				// 横向移动向右为正
				if (hasNavBar(mcontext) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					// This reassigns the screenWidth field itself; runnableUi reads the display
					// size again before the next snap.
					screenWidth = screenWidth + getNavigationBarHeight();
				}
				while (true) {
					if (!(mParams.x < screenWidth - viewWidth + viewWidth / 2)) {
						break;
					}
					mParams.x += 10;
					publishProgress();
					try {
						Thread.sleep(5);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Example: with screenWidth 1080 and viewWidth 120, stepping stops at x ≥ 1020,
				// the final x is 1040, and 40 px stays visible.
				mParams.x = screenWidth - viewWidth / 3;
				publishProgress();
				break;
			}

			}
			return null;
		}

		/**
		 * 进行UI的更新
		 * 
		 * @param values
		 */
		@Override
		protected void onProgressUpdate(Void... values) {
			// instanceof is false for null, so no update happens before setParams.
			// updateViewLayout throws when the view is not attached, and such exceptions are
			// dropped so the slide ends without an error.
			if (mParams instanceof WindowManager.LayoutParams) {
				// 刷新UI界面
				try {
					windowManager.updateViewLayout(FloatBallView.this, mParams);
				} catch (Exception e) {
				}
			}

		}
	}
	
	/**
	 * True only when a non-null, non-empty KEY_HTTPS_FLOAT_URL is stored.
	 */
	public boolean needHttpsFloat(Context context) {
		if (SpMmkvUtils.getValue(context, "KEY_HTTPS_FLOAT_URL") != null &&
				!SpMmkvUtils.getValue(context, "KEY_HTTPS_FLOAT_URL").equals("")) {
			return true;
		} else {
			return false;
		}
	}
}

package cn.drabeto.sdk.floatwindow;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

/**
 * 下载完成后打开安装包
 */
public class DownUpdateBroadcastReceiver extends BroadcastReceiver {

	private static final Set<Long> downloadIds = new HashSet<Long>();

	public static void addDownloadId(long id) {
		synchronized (downloadIds) {
			downloadIds.add(id);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
			return;
		}
		long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
		synchronized (downloadIds) {
			if (!downloadIds.remove(id)) {
				return;
			}
		}
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Uri apk = downloadManager.getUriForDownloadedFile(id);
		if (apk == null) {
			return;
		}
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(apk, "application/vnd.android.package-archive");
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(install);
	}
}

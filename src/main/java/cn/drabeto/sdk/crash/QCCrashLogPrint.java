package cn.drabeto.sdk.crash;

import cn.drabeto.sdk.entity.GuildBaseInfo;
import cn.drabeto.sdk.log.JavaLog;
import cn.drabeto.sdk.log.SampleJavaLogHelper;

public class QCCrashLogPrint {

	private static QCCrashLogPrint instance = new QCCrashLogPrint();
	private SampleJavaLogHelper logHelper;

	public static QCCrashLogPrint getInstance() {
		return instance;
	}

	/**
	 * 关键信息写入SDK日志文件
	 */
	public synchronized void printCrux(String line) {
		if (logHelper == null) {
			JavaLog.InitContext(GuildBaseInfo.sContext);
			SampleJavaLogHelper helper = new SampleJavaLogHelper();
			if (!helper.create("crux", "fancy_sdk.log", helper, helper, helper)) {
				return;
			}
			logHelper = helper;
		}
		logHelper.error("crux", line);
	}
}

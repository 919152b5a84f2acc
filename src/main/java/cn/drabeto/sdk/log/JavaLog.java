/*
 * Defines a logger that writes entries through three pluggable parts: PriorityNames turns a
 * numeric priority into text, PrintLayout builds the line, and PrintStream writes it. create
 * stores the parts and opens the stream at a file under the path from GetSdcardRootPath. It must
 * succeed before log or the level shortcuts are called. destroy closes the stream and drops all
 * parts. InitContext must run before create; otherwise the root path is empty and the file name is
 * used as given.
 */
package cn.drabeto.sdk.log;

import android.content.Context;
import android.os.Environment;

public class JavaLog {
	// Java 侧调用
	final static public int PRIORITY_NOTSET = 800; // 不设置
	final static public int PRIORITY_DEBUG = 700;
	final static public int PRIORITY_INFO = 600;
	final static public int PRIORITY_NOTICE = 500;
	final static public int PRIORITY_WARNING = 400;
	final static public int PRIORITY_ERROR = 300;
	final static public int PRIORITY_CRIT = 200;
	final static public int PRIORITY_ALERT = 100;
	final static public int PRIORITY_FATAL = 0;

	PriorityNames m_PriorityNames; // 用来把优先级数字转为文字
	PrintLayout m_PrintLayout; // 决定如何输出数据到日志

	interface PriorityNames {
		String getPriorityName(int priority);
	}

	interface PrintLayout {
		String makePrintText(String PriorityName, String Cate, String Data);
	}

	interface PrintStream {
		boolean createStream(String dir);

		void destroyStream(); // 关闭打开的日志

		void printText(String CreatedData, String OrignalCateData);
	}

	PrintStream m_PrintStream;

	private String m_Cate = "";
	private boolean m_Created = false;

	public JavaLog() {

	}

	public boolean create(String Cate, String fileName, PrintStream PrintStream, PriorityNames PriorityNames,
			PrintLayout PrintLayout) {
		// Fields are assigned before the null checks, so a failed call still leaves them set;
		// returns false if any part is null or the stream cannot be opened.
		m_Cate = Cate;
		this.m_PriorityNames = PriorityNames;
		this.m_PrintLayout = PrintLayout;
		this.m_PrintStream = PrintStream;
		String fileFullPath;

        if (m_PriorityNames == null) {
            return false;
        } else if (m_PrintLayout == null) {
            return false;
        } else if (m_PrintStream == null) {
            return false;
        }

        // E.g. with a context and mounted storage, fileName app.log becomes <external files
        // dir>/fancy/app.log.
        fileFullPath = GetSdcardRootPath() + fileName;
        if (!PrintStream.createStream(fileFullPath))
            return false;

		m_Created = true;

		return true;
	}

	public void destroy() {
		if (m_PrintStream != null)
			m_PrintStream.destroyStream();
		m_PrintStream = null;
		m_PrintLayout = null;
		m_PriorityNames = null;
		m_Created = false;
	}

	private static native boolean nativeCppLogCreate(String config_file);

	private static native void nativeCppLog(String cate, int pri, String details, String config_file);

	/**
	 * 
	 * 
	 * @param Priority
	 *            日志等级 普通等级 PriorityName中写好了 如果不够 写在PriorityName旁边即可 外面不要管了
	 * @param Cate
	 *            Java Cate
	 * @param Data
	 *            数据内容，把数据输出到日志本体，想改变打印的内容，请修改 PrintLayout中的信息。
	 * @return 写入日志的文本
	 * 
	 */
	public String log(int Priority, String Cate, String Data) {
		// Nothing is checked here: each part must be non-null, so calling before create or after
		// destroy throws NullPointerException.
		String PriorityName = m_PriorityNames.getPriorityName(Priority);
		String CreatedData = m_PrintLayout.makePrintText(PriorityName, Cate, Data);

		m_PrintStream.printText(CreatedData, "");

		return CreatedData;
	}

	public String debug(String Cate, String Data) { return log(PRIORITY_DEBUG, Cate, Data); }
	public String info(String Cate, String Data) { return log(PRIORITY_INFO, Cate, Data); }
	public String notice(String Cate, String Data) { return log(PRIORITY_NOTICE, Cate, Data); }
	public String warning(String Cate, String Data) { return log(PRIORITY_WARNING, Cate, Data); }
	public String error(String Cate, String Data) { return log(PRIORITY_ERROR, Cate, Data); }
	public String crit(String Cate, String Data) { return log(PRIORITY_CRIT, Cate, Data); }
	public String alert(String Cate, String Data) { return log(PRIORITY_ALERT, Cate, Data); }
	public String fatal(String Cate, String Data) { return log(PRIORITY_FATAL, Cate, Data); }

	// 初始化Context
	private static Context sm_context;

	public static void InitContext(Context context) { sm_context = context; }

	public static String GetSdcardRootPath() {
		String Absolute_path;
		if (sm_context == null) {
			return "";
		}

		String SDCAR_State = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(SDCAR_State)) {
			// Mounted storage uses the app's external files directory; read-only or absent storage
			// falls back to the internal files directory.
			Absolute_path = sm_context.getExternalFilesDir(null).getAbsolutePath().toString();
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(SDCAR_State)) {
			Absolute_path = sm_context.getFilesDir().getAbsolutePath();
		} else {
			Absolute_path = sm_context.getFilesDir().getAbsolutePath();
		}

		// A trailing slash is ensured so the fancy/ folder joins the base path correctly.
		if (!Absolute_path.endsWith("/"))
			Absolute_path += "/";

		return Absolute_path + "fancy/";
	}

}

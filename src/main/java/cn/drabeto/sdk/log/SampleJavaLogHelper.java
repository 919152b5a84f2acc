/*
 * Bundles all three JavaLog parts in one subclass, so one instance can be passed to its own create
 * as stream, names and layout. Each opened session appends three blank lines and a dashed
 * separator to the file, and every entry is flushed at once.
 */
package cn.drabeto.sdk.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SampleJavaLogHelper extends JavaLog implements
		JavaLog.PriorityNames, JavaLog.PrintLayout, JavaLog.PrintStream {
	private FileOutputStream m_Stream;

	@Override
	public boolean createStream(String configfile) {
		// An open stream is kept, so a second call returns true without switching to the new path.
		if (m_Stream != null) {
			return true;
		}

		try {
			File config_file = new File(configfile);

			if (config_file.exists() == false) {
				File p = new File(config_file.getParent());
				p.mkdirs();
			}

			// Append mode keeps earlier sessions in the file.
			m_Stream = new FileOutputStream(config_file, true);
			m_Stream.write("\n\n\n".getBytes());
			m_Stream.write("------------------------------------------------------------------------------------------------------------------------------------------------------\n".getBytes());
			m_Stream.flush();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;

	}

	@Override
	public void destroyStream() {
		if (m_Stream == null) {
			return;
		}

		try {
			m_Stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		m_Stream = null;

		return;
	}

	@Override
	public void printText(String CreatedData, String OrignalCateData) {
		try {
			// Needs createStream to have succeeded; write errors are printed and swallowed.
			m_Stream.write(CreatedData.getBytes());
			m_Stream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return;
	}

	@Override
	public String makePrintText(String PriorityName, String Cate, String Data) {
		// Level yyyy-MM-dd HH:mm:ss [Cate]: Data

		String CurrentTime = "";
		String Default_time_format = "yyyy-MM-dd HH:mm:ss";

		CurrentTime = new SimpleDateFormat(Default_time_format).format(new Date());

		// Produces e.g. "INFO    <time> [net]: hello" plus a newline; every name is seven
		// characters wide, so the time always starts in the same column.
		String CreatedData = String.format("%s %s [%s]: %s\n",
				PriorityName, CurrentTime, Cate, Data);

		return CreatedData;
	}

	@Override
	public String getPriorityName(int Priority) {
		String PriorityName = "UNKNOWN";

		// Checked from least to most severe, so a value takes the first threshold it reaches: 650
		// gives INFO, 800 or more NOTSET, and a negative value stays UNKNOWN.
		if (Priority >= PRIORITY_NOTSET) {
			PriorityName = "NOTSET ";
		} else if (Priority >= PRIORITY_DEBUG) {
			PriorityName = "DEBUG  ";
		} else if (Priority >= PRIORITY_INFO) {
			PriorityName = "INFO   ";
		} else if (Priority >= PRIORITY_NOTICE) {
			PriorityName = "NOTICE ";
		} else if (Priority >= PRIORITY_WARNING) {
			PriorityName = "WARNING";
		} else if (Priority >= PRIORITY_ERROR) {
			PriorityName = "ERROR  ";
		} else if (Priority >= PRIORITY_CRIT) {
			PriorityName = "CRIT   ";
		} else if (Priority >= PRIORITY_ALERT) {
			PriorityName = "ALERT  ";
		} else if (Priority >= PRIORITY_FATAL) {
			PriorityName = "FATAL  ";
		}

		return PriorityName;
	}

}

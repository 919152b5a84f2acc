/*
 * Keeps a history of login accounts in one file on external storage, and reads the account left by
 * an older SDK. updateLocalAccounts reads the whole history through
 * getLocalAccountsAsArrayList(false), merges one account into it, sorts by last login time and
 * rewrites the file. The file holds comma-separated "username:password:isValid:last_login_time"
 * entries whose bytes pass through SE's encrypt and decrypt calls. When external storage is not
 * mounted, both methods return without touching any file; the reader returns an empty list.
 */
package cn.drabeto.sdk.login.utils;

import android.os.Environment;
import android.util.Log;
import android.util.Pair;

import cn.drabeto.sdk.common.utils.DevUtil;
import cn.drabeto.sdk.common.utils.Logger;
import cn.drabeto.sdk.common.utils.SE;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

public class AccountHelper {

	/**
	 * Equals the default of Local_Account.isValid, and getLocalAccountsAsArrayList(true) keeps
	 * only entries holding it.
	 */
	public static int ACCOUNT_VALID = 1;
	public static int ACCOUNT_INVALID = 0;

	/**
	 * read the last login account info from old version's SDK, which are kept in the account files
	 */
	public static Local_Account getLastestLoginAccountFromOldSdk() {
		// A null pair leaves the account with blank username and password, so isEmpty() on the
		// result is true; this method never returns null.
		Pair<String, String> loginInfoFromOldSdk = DevUtil.getAccountFromSDcard_old(); 
		Local_Account user_account = new Local_Account();
		if (loginInfoFromOldSdk != null) {
			user_account.username = loginInfoFromOldSdk.first;
			user_account.password = loginInfoFromOldSdk.second;
			Logger.print_red("getAccount(...) - ", "Account from old account file");
		}
		return user_account;
	}

	/**
	 * after login, just add new account or update some account info into CAS.DAT
	 * @param account
	 */
	public static void updateLocalAccounts(Local_Account account) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Logger.print_red("Sd Card is not present");
			return;
		}

		String username = account.username;
		String password = account.password;
		int valid = account.isValid;
		long lastLoginTime = account.last_login_time;

		boolean hasRecord = false;
		// All entries, valid or not, are read so that invalid accounts survive the rewrite below.
		ArrayList<Local_Account> accountHistory = AccountHelper.getLocalAccountsAsArrayList(false);

		for (int i = 0; i < accountHistory.size(); i++) {
			Local_Account temp = accountHistory.get(i);
			// Matching ignores case, so "Alice" updates a stored "alice" entry, which keeps its
			// original spelling.
			if (temp.username.equalsIgnoreCase(username)) {
				temp.isValid = valid;
				temp.password = password;
				// A zero time means none was given and the stored time is kept, while a new entry
				// added below stores the zero as is.
				if (lastLoginTime != 0)
					temp.last_login_time = lastLoginTime;
				hasRecord = true;
				break;
			}
		}

		if (!hasRecord) {
			accountHistory.add(new Local_Account(username, password, valid, lastLoginTime));
		}
		
		// compareTo sorts by ascending time, so entries with times 9 and 5 are written as 5 then 9
		// and the newest login ends up last.
		Collections.sort(accountHistory);

		try {
			File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Android/data/code/fancy/CAS.DAT");
			File parentFile = file.getParentFile();
			if (!parentFile.exists())
				parentFile.mkdirs();

			// Deleting and recreating makes the new content replace the old file entirely instead
			// of overwriting only its first bytes.
			if (file.exists())
				file.delete();
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);

			StringBuilder account_builder = new StringBuilder();

			// entries are "username:password:isValid:last_login_time", separated by commas
			for (int i = 0; i < accountHistory.size(); i++) {
				Local_Account queryAccount = accountHistory.get(i);
				// Only the last entry gets no trailing comma, so two accounts give
				// "a:p:1:5,b:q:1:9".
				if ((i) == (accountHistory.size() - 1))
					account_builder.append(queryAccount.username + ":" + queryAccount.password + ":" + queryAccount.isValid + ":" + queryAccount.last_login_time);
				else
					account_builder.append(queryAccount.username + ":" + queryAccount.password + ":" + queryAccount.isValid + ":" + queryAccount.last_login_time + ",");
			}

			Logger.print_red("updateLocalAccounts(...) accounts= " + accountHistory.size());

			byte[] plain_bytes = account_builder.toString().getBytes("utf-8");
			byte[] ecrypt_bytes = SE.getInstance().encrypt(plain_bytes);
			fos.write(ecrypt_bytes);

			fos.flush();
			fos.close();
		} catch (Exception ex) {
			// Failures are only logged and the method returns normally.
			Logger.print_red(ex.getLocalizedMessage());
		}

	}

	/**
	 * read CAS.DAT account file and return the history account list
	 */
	public static ArrayList<Local_Account> getLocalAccountsAsArrayList(boolean onlyValid) {
		ArrayList<Local_Account> accounts = new ArrayList<Local_Account>();
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return accounts;
		}
		File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/Android/data/code/fancy/CAS.DAT");
		if (!file.exists()) {
			return accounts;
		}
		int fileLength = (int) file.length();
		if (fileLength == 0) {
			return accounts;
		} else {
			// The buffer is ten bytes larger than the reported length; only the count that read
			// returns goes to decrypt.
			fileLength += 10;
		}
		byte[] file_bytes = new byte[fileLength];
		try {
			FileInputStream fin = new FileInputStream(file);
			int fileRealLength = fin.read(file_bytes, 0, file_bytes.length);
			if (fileRealLength != -1) {
				byte[] file_plain_bytes = SE.getInstance().decrypt(file_bytes, 0, fileRealLength);
				Log.e("AccHelpplain_bytes", "AccHelpplain_bytes" + file_plain_bytes);
				String plain_string = new String(file_plain_bytes, "utf-8");
				if (!"".equals(plain_string)) {
					String[] account_entries = plain_string.split(",");
					if (account_entries != null && account_entries.length > 0) {
						for (int i = 0; i < account_entries.length; i++) {
							String current_account_item = account_entries[i];
							String[] current_account = current_account_item.split(":");
							Local_Account temp_account = new Local_Account();
							temp_account.username = current_account[0];
							temp_account.password = current_account[1];
							// A null password is written by string concatenation as the text
							// "null", which is turned back into an empty string here.
							if (temp_account.password.trim().equals("null"))
								temp_account.password = "";
							temp_account.isValid = Integer.parseInt(current_account[2]);
							temp_account.last_login_time = Long.parseLong(current_account[3]);
							if (onlyValid) {
								if (temp_account.isValid == AccountHelper.ACCOUNT_VALID) {
									accounts.add(temp_account);
									Log.d("AccoutHelper", "getLocalAccountsAsArrayList(valid) - " + temp_account.username);
								}
							} else {
								accounts.add(temp_account);
								Log.d("AccoutHelper", "getLocalAccountsAsArrayList(all) - " + temp_account.username);
							}
						}
					}
				}
			}
			fin.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return accounts;
	}

	/**
	 * an account entry kept in the local account file, ordered by last login time
	 */
	public static class Local_Account implements Comparable<Local_Account> {
		public String username = "";
		public String password = "";
		public int isValid = 1;	
		public long last_login_time = 0;

		public Local_Account() {
		}

		public Local_Account(String username, String password) {
			this.username = username;
			this.password = password;
		}

		public Local_Account(String username, String password, int isValid) {
			this.username = username;
			this.password = password;
			this.isValid = isValid;
		}

		public Local_Account(String username, String password, int isValid, long last_login_time) {
			this.username = username;
			this.password = password;
			this.isValid = isValid;
			this.last_login_time = last_login_time;
		}
		
		@Override
		public String toString() {
			return "username=" + username + ",password=" + password + ",valid=" + isValid + ",last_login_time=" + last_login_time;
		}

		@Override
		public int compareTo(Local_Account another) {
			long anotherLogInTime = another.last_login_time;
			// Orders by last_login_time alone, so different names with equal times compare as 0;
			// comparing instead of subtracting keeps far-apart times from overflowing the int
			// result.
			return this.last_login_time < anotherLogInTime ? -1 : this.last_login_time == anotherLogInTime ? 0 : 1;
		}
		
		public boolean isEmpty() {
			// True when either field is "", so an account with only a username counts as empty.
			return "".equals(this.username) || "".equals(this.password);
		}
	}

}

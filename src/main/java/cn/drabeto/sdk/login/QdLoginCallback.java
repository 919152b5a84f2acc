/*
 * Result codes and descriptions passed to the host's login callback; the login dialog sends
 * SUCCEEDED with a QdLoginResult and USER_QUIT with null.
 */
package cn.drabeto.sdk.login;

public interface QdLoginCallback {
	public static final int SUCCEEDED = 0;
	public static final int USER_QUIT = -2;
	public static final int CAN_SELECT = 11;
	public static final int CAN_NOT_SELECT = 12;
	public static final int GET_ANTI_SIGN_SUCCESS = 13;
	
	public static final String SUCCEEDED_DES = "success";
	public static final String USER_QUIT_DES = "quit";
	
	public void callback(int resultcode, String description, QdLoginResult loginresult);


}

package cn.drabeto.sdk;

public interface QdRegisterCallback {
	public static final String BY_PHONE = "mobile";//用手机注册的用户
	public static final int SUCCEEDED = 0;
	public static final String SUCCEEDED_DES = "success";
	
	public void callback(int code,String data);

}

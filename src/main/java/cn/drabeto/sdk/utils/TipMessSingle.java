/*
 * Holds the user-facing Chinese prompt texts as public static strings. They are grouped by a
 * number-word prefix, one_ through ten_, and a suffix names the case: an empty or invalid field, a
 * success, a cancel or a network error. The fields are not final, so reassigning one changes the
 * text for every later reader.
 */
package cn.drabeto.sdk.utils;

/**
 * 统一汉化 提示信息
 *
 */
public class TipMessSingle {
    public static String one_usernil="用户名不能为空，请输入正确的用户名"; 
	public static String one_passnil="密码不能为空"; 
	
    /**
     * The prompt for an empty phone number, which also asks for an 11-digit number.
     */
    public static String two_mobilenil="手机号码不能为空，请输入11位手机号码";
	public static String two_codenil="验证码不能为空";
	public static String two_passnil="密码不能为空";
	public static String two_passtooshort="密码长度太短，请重新输入";
	public static String two_usernil="游戏账号不能为空";
	
	
	public static String two_success="修改密码成功";
	
	public static String three_usernil="账号不合法";
	public static String three_passnil="密码不合法";
	public static String three_mobilenil="手机号不合法";
	public static String three_success="绑定成功";
	
	public static String four_usernil="用户名不合法"; 
	public static String four_passnil="密码不合法"; 
	public static String four_noragree="请您先勾选用户协议"; 
	
	public static String five_mobilenil="手机号码不合法，请输入11位手机号码"; 
	/**
	 * The text states a 4 to 6 digit SMS code, but no length is checked here.
	 */
	public static String five_codenil="短信验证码不能为空，请输入正确的4~6位数字短信验证码";
	public static String five_passnil="密码不合法"; 
	
	//six
	public static String six_namenil="根据国家相关法律规定，请登记您的身份信息";
	/**
	 * six_namenil and six_numbernil hold the same text, as do the matching nine_ fields.
	 */
	public static String six_numbernil="根据国家相关法律规定，请登记您的身份信息";
	public static String six_success="实名认证成功";
	
	//七
	public static String seven_in="为了您的账号安全，建议您进行手机绑定，绑定后可通过手机号找回密码";
	public static String seven_cancle="为了维护您的账号安全，请先完成手机绑定";
	public static String seven_usernil="账号不能为空";
	public static String seven_passnil="密码不能为空"; 
	public static String seven_mobilenil="手机号码不能为空，请输入11位手机号码"; 
	public static String seven_success="绑定成功";
	
	//八
	public static String eight_usernil="用户名不能为空，请输入正确的用户名"; 
	public static String eight_mrcanclenil="根据国家规定，为保障您的合法权益，保护账号安全，请您绑定手机";
	public static String eight_passnil="密码不能为空";
	public static String eight_mobilenil="手机号码不能为空，请输入11位手机号码";
	public static String eight_success="绑定成功";
	
	
	
	//九
	public static String nine_usernil="用户名不能为空，请输入正确的用户名";
	public static String nine_namenil="根据国家相关法律规定，请登记您的身份信息";
	public static String nine_numbernil="根据国家相关法律规定，请登记您的身份信息";
	public static String nine_cancle="根据国家相关法律规定，请登记您的身份信息";
	public static String nine_success="实名认证成功";
	public static String nine_passnil="密码不能为空";
	
	
	//十
	public static String ten_servererr="服务器返回错误";
	public static String ten_networkerr="目前网络状况不佳，请检查网络";
	
}

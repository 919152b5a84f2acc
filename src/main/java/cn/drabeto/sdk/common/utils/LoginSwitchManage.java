/*
 * Holds one shared set of login switch values and the results derived from them. calculForSign
 * stores the three raw flags and then computes the result_* fields that callers read, and
 * clearSwitch puts every field back to its default. Some results are only ever changed one way by
 * calculForSign, so calling clearSwitch before a new calculation keeps earlier results from
 * carrying over.
 */
package cn.drabeto.sdk.common.utils;

import android.util.Log;

//*************************************************************//
/*
info:最终使用于逻辑的处理计算，判断哪种形式的悬浮窗
 */
//*************************************************************//
public class LoginSwitchManage {
	private LoginSwitchManage(){
		
	}
	public static LoginSwitchManage getInstance(){
		return LoginSwitchManageHolder.instance;
	}
	//log2逻辑，最终配置数据值保存
	//是否需要绑定
	public int need_bind_flag=0;
	//fancy登入方式开关，1或2为被关闭
	public String cm_flag="0";
	//是否需要认证信息
	public int authenticate_flag=0;
	//逻辑流程上需要用到的一些参数变量
	//最终确定悬浮窗url的need_bind的值
	public int result_need_bind = 0;
	//最终确定 如果有一键，能否转换到绑定
	public boolean resule_change_to_bind = true;
	//最终确定 非必须有一键 且没有绑定 点关闭是否算签到cc
	public int result_ccbind_cancle_sing = 0;
	//最终确定 authen 的优惠类型
	public int result_authenticate = 0;
	//最终确定 一定不能是cc登陆
	public boolean result_must_ccreal=false;
	//最终确定 cc绑定登录需要跟实名一样
	public boolean result_bind_equal_real=false;
	//最终确定 如果可以变成cc或者cr 是否转换
	public boolean result_change_to_real=true;
	
	
	//根据返回来的数值进行一次转换
	public void calculForSign(int need_bind,String cm_flagi,int authenticatei){
		// cm_flagi must be non-null, because cm_flag.equals is called on it below.
		need_bind_flag=need_bind;
		cm_flag=cm_flagi;
		authenticate_flag=authenticatei;
		//先默认返回来正确
		result_need_bind = need_bind;
		result_authenticate = authenticatei;
		//根据开关规则进行一次修改
		if(authenticatei==2){
			//实名必须则不能cc绑定
			result_ccbind_cancle_sing = 1;
			// result_must_ccreal is set only when authenticatei is 2. For values other than 1 and
			// 2, result_ccbind_cancle_sing also keeps whatever value it held before.
			result_must_ccreal = true;
		}else if(authenticatei==1||authenticatei==2){
			//其他情况 非必须fancy自己会认证，cc绑定需要掉登录
			result_ccbind_cancle_sing = 2;
		}
		
		//先看fancy的登入方式有没有被关闭
			if(cm_flag.equals("1")||cm_flag.equals("2")){
				// Example: need_bind 1, cm_flag "0" and authenticatei 2 give result_authenticate
				// 3. The same call with cm_flag "1" gives 0.
				result_authenticate=0;
			}else {
				//fancy没有被关闭
				if(need_bind_flag==1||need_bind_flag==2){
					//是cc绑定
					result_authenticate = 3;
				}else if(need_bind_flag == 0&&authenticatei!=0){
					//认证不为不需要的一律大优惠
					result_authenticate = 3;
				}
				
			}
			// result_change_to_real is only ever turned false here, never back to true; only
			// clearSwitch restores true.
			if(result_authenticate!=3){
				//正常返回的两种结果 cu或cr
				result_change_to_real = false;
			}
			Log.e("result_authenticate", "result_authenticate:"+result_authenticate);
			Log.e("result_need_bind", "result_need_bind:"+result_need_bind);
			Log.e("result_ccbind_cancle_sing", "result_ccbind_cancle_sing:"+result_ccbind_cancle_sing);
		
		
	}
	
	//恢复所有开关的默认值
	public void clearSwitch(){
		need_bind_flag=0;
		cm_flag="0";
		authenticate_flag=0;
		result_need_bind = 0;
		resule_change_to_bind = true;
		result_ccbind_cancle_sing = 0;
		result_authenticate = 0;
		result_must_ccreal=false;
		result_bind_equal_real=false;
		result_change_to_real=true;
	}
	/**
	 * The JVM initializes this holder once, on the first getInstance call, and that creates the
	 * single instance.
	 */
	private static class LoginSwitchManageHolder{
		private static LoginSwitchManage instance = new LoginSwitchManage();
	}
}

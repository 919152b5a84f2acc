/*
 * Holds process-wide static flags and reads service, contact and charge settings from the private
 * "csdkbaseinfo" SharedPreferences file. Each getter pairs one short key with getStringInfoFromXml
 * or getIntInfoFromXml. These return "" or Integer.MIN_VALUE when the context is null or the key
 * was never written, so callers always get a value rather than null.
 */
package cn.drabeto.sdk.entity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK接口启动通信获取部分静态变量
 */
public class SdkBaseInfo {
	
	/**
	 * 记录上次选择登陆方式是否为第三方账户
	 * */
	public static boolean isThirdPartyAccount = false;
	/**
	* 最后使用的账户类型
	* */
	public static int USED_ACCOUNTS =0;

	//内部SDK版本
	public static int sdkVersion = 41110;

	public SdkBaseInfo(){}
	
	
	
	public static String getServQQ(Context context){
		return getStringInfoFromXml(context,"a");
	}
	public static String getServEmail(Context context){
		return getStringInfoFromXml(context,"b");
	}
	public static String getServTel(Context context){
		return getStringInfoFromXml(context,"c");
	}
	public static String getBbsUrl(Context context){
		return getStringInfoFromXml(context,"d");
	}
	public static String getBackPwdSms(Context context){
		return getStringInfoFromXml(context,"e");
	}
	public static String getBackPwdSpNumber(Context context){
		return getStringInfoFromXml(context,"f");
	}
	public static String getUserAgreementUrl(Context context){
		return getStringInfoFromXml(context,"g");
	}
   /**
    * Unset means Integer.MIN_VALUE, not 0, so a missing setting can be told apart from a stored
    * zero.
    */
   public static int getShowMoregame(Context context){
        return getIntInfoFromXml(context,"h");
    }

   public static String getChargeTel(Context context){
       return getStringInfoFromXml(context,"m");
   }
   public static String getChargeQQ(Context context){
       return getStringInfoFromXml(context,"n");
   }
   public static String getChargeEmail(Context context){
       return getStringInfoFromXml(context,"o");
   }
   
   public static String getCanUseTelecomChargePaymentIds(Context context){
       return getStringInfoFromXml(context,"s");
   }
   
	
	/**
	 * Opens the same preferences file on every call; with a null context it skips the lookup and
	 * returns the empty default.
	 */
	public static String getStringInfoFromXml(Context context,String key){
		String ret = "";
		if(context != null){
			SharedPreferences sp = context.getSharedPreferences("csdkbaseinfo",Context.MODE_PRIVATE);
			if(sp != null){
				// SharedPreferences.getString throws ClassCastException if a non-string value is
				// stored under this key.
				ret = sp.getString(key, "");
			}
		}		
		return ret;
	}

	/**
	 * Integer counterpart of getStringInfoFromXml; SharedPreferences.getInt throws
	 * ClassCastException when the key holds a non-int value.
	 */
	public static int getIntInfoFromXml(Context context,String key){
		int ret = Integer.MIN_VALUE;
		if(context != null){
			SharedPreferences sp = context.getSharedPreferences("csdkbaseinfo",Context.MODE_PRIVATE);
			if(sp != null){
				ret = sp.getInt(key, Integer.MIN_VALUE);
			}
		}
		return ret;
	}

}

package cn.drabeto.sdk.common.utils;

import android.content.Context;

/**
 * Looks up resource ids by name in the context's package. getIdentifier returns 0 when nothing
 * matches, and findViewById(0) returns null.
 */
public class ResUtil {
	
	/**
	 * @param context 上下文
	 * @param resLayoutName 布局名字，不含后缀
	 * @return 布局ID
	 */
	public static int getLayoutId(Context context,String resLayoutName){
		// The name has no extension, e.g. "com_web_layview".
		return context.getResources().getIdentifier(resLayoutName, "layout", context.getPackageName());
	}
	
	/**
	 * @param context
	 * @param resStringName string.xml 里定义的字符串变量名
	 * @return  string ID
	 */
	public static int getStringId(Context context, String resStringName){
		return context.getResources().getIdentifier(resStringName, "string", context.getPackageName());
	}
	
	/**
	 * @param context
	 * @param resDrawableName 图片名字，不带后缀
	 * @return 图片ID
	 */
	public static int getDrawableId(Context context, String resDrawableName){
		return context.getResources().getIdentifier(resDrawableName, "drawable", context.getPackageName());
	}
	
	/**
	 * @param context
	 * @param resStyleName Style style.xml里定义的style 名字
	 * @return style ID
	 */
	public static int getStyleId(Context context, String resStyleName){
		return context.getResources().getIdentifier(resStyleName, "style", context.getPackageName());
	}
	
	/**
	 * @param context
	 * @param resIdName 控件ID资源名字
	 * @return  控件ID
	 */
	public static int getId(Context context, String resIdName){
		// Ids are resolved by name on every call, which is slower than a generated R field.
		return context.getResources().getIdentifier(resIdName, "id", context.getPackageName());
	}
	
	/**
	 * @param context
	 * @param resIdName 尺寸
	 * @return 尺寸id
	 */
	public static int getDimenId(Context context, String resIdName){
		return context.getResources().getIdentifier(resIdName, "dimen", context.getPackageName());
	}
	
	/**
	 * @param context
	 * @param resIdName color.xml 里定义的 颜色名字
	 * @return 颜色ID
	 */
	public static int getColorId(Context context, String resIdName){
		return context.getResources().getIdentifier(resIdName, "color", context.getPackageName());
	}
	
	/**
	 * @param context
	 * @param resIdName anim 资源里定义的动画名字
	 * @return 动画ID
	 */
	public static int getAnimId(Context context, String resIdName){
		return context.getResources().getIdentifier(resIdName, "anim", context.getPackageName());
	}
	
	/**
	 * @param context
	 * @param resIdName 自定义控件属性名字
	 * @return 属性ID
	 */
	public static int getAttrId(Context context,String resIdName)
	{
		return context.getResources().getIdentifier(resIdName,"attr",context.getPackageName());
	}
	
}

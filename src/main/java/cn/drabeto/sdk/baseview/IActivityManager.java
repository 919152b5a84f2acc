package cn.drabeto.sdk.baseview;

import cn.drabeto.sdk.login.QdLoginResult;

/**
 * Implemented by the host that shows BaseView screens through a view stack. It also controls the
 * title bar, waiting dialog, toasts and the login result.
 */
public interface IActivityManager {
	
	/**
	 * 关闭dialog或activity
	 */
	void finishDialogOrActivity();
	
	/**
	 * 将view压入堆栈并显示
	 */
	void pushViewToStack(BaseView view);
	
	/**
	 * 弹出view,并显示前一个view
	 */
	void popViewFromStack();
	
	void NewpopViewFromStack();
	
	/**
	 * 是否显示标题栏
	 */
	void showTitleBar(boolean isShowTitleBar);
	
	/**
	 * 显示标题栏的菜单项
	 */
	void showMenuItems(int itemCount,int btnRes);
	
	/**
	 * 显示标题栏步骤
	 * @param totalCount 总共有多少步
	 * @param currentStep 当前在第几步 
	 */
	void showTitleSteps(int totalCount,int currentStep);
	
	/**
	 * 显示Logo信息
	 */
	void showLogoBar(int view);
	
	/**
	 * 显示等待Dialog
	 */
	void showWaitingDialog();
	
	/**
	 * 取消等待dialog,如果dialog显示的情况下
	 */
	void cancelWaitingDialog();
	
	/**
	 * 从堆栈里面恢复视图,并使用最新的内容
	 */
	void popViewFromStackWithUpdatedContent();
	
	/**
	 * 显示toast信息
	 */
	void showToastMsg(String toastMessage);
	
	/**
	 * 登录成功后通知透传给activity前端
	 */
	void notifyLoginSuccess(QdLoginResult result);

	/**
	 * modify the second step title content.
	 */
	void setTitleStep2Content(String content);

	/**
	 * modify the first step title content.
	 */
	void setTitleStep1Content(String content);

	/**
	 * modify the title content at the given index.
	 */
	void setTitleDesc(int index, String content);

	void setMessBind(boolean isMessBind);
}

package com.nd.android.smartupdate;

import android.content.Context;

/**
 * 应用SDK类，所有功能通过此类调用
 * 
 */
public class UpdateManager {
	/**
	 * Created on first call without locking. The class holds no state, so an extra instance would
	 * behave the same.
	 */
	private static UpdateManager mManager = null;
	
	private UpdateManager() {
		
	}
	
	/**
	 * 获取UpdateManager实例
	 * 
	 * @return 返回单例对象
	 */
	public static UpdateManager getInstance() {
		if (null == mManager) {
			mManager = new UpdateManager();
		}
		return mManager;
	}
	
	/**
	 * 执行初始化，必须调用此方法后才能调用其他API函数。当没有提供channel参数时，会查找AndroidManifest.xml中的<meta-data android:name="91SMARTUPDATE_CHANNEL" />的值
	 * 
	 * @param context 当前上下文
	 * @param channel 开发者的业务合作编号
	 * @return 如果初始化成功，返回true，否则返回false
	 */
	public boolean init(Context context, String channel) {
		// The channel is kept in a static field shared by all callers. Request and update methods
		// silently do nothing until this has returned true.
		return UpdateHelper.initChannel(context, channel);
	}
	
	/**
	 * 当下载91助手时是否在通知中显示下载进度，默认为显示.
	 * @param isShow true显示，false不显示
	 */
	public void setNotificationDownload91(boolean isShow) {
		// NotificationHandler reads this flag on each message, so it also affects a download
		// already in progress.
		UpdateFlags.setDownloadNotificationEnabled(isShow);
	}

	/**
	 * 当后台升级时是否在通知中显示下载进度，默认为显示.
	 * @param isShow true显示，false不显示
	 */
	public void setNotificationUpdate(boolean isShow) {
		UpdateFlags.setUpdateNotificationEnabled(isShow);
	}
	
	/**
	 * 请求自动智能更新信息。在请求前请确保已调用init()方法进行初始化
	 * @param context 当前上下文
	 * @param listener 升级查询事件处理程序
	 */
	public void requestUpdateInfo(Context context, CallbackListener listener) {
		// The listener is called on the main thread once the query ends, and never if the channel
		// is unset.
		UpdateHelper.requestUpdateInfo(context, listener);
	}
	
	/**
	 * 安装渠道包并进行升级操作（拼接增量包）
	 * @param context 当前上下文，页面跳转需要
	 * @param loadListener 渠道包下载进度事件处理程序
	 * @param installListener 拼接更新及升级过程事件处理程序
	 */
	public void install91AndUpdate(Context context, IUpdateCallback loadListener, IUpdateCallback installListener) {
		UpdateHelper.install91AndUpdate(context, loadListener, installListener);
	}
	
	/**
	 * 如果需要由开发者自己自行控制更新过程或者UI中有单独的更新按钮时，可调用此接口。Context参数只用于页面跳转需要
	 * @param context 当前上下文，页面跳转需要
	 * @param listener 拼接更新及升级过程事件处理程序
	 */
	public void update(Context context, IUpdateCallback listener) {
		UpdateHelper.update(context, listener);
	}
	
	/**
	 * 如需对sdk支持之外的包名进行智能升级，请调用此接口。在请求前请确保已调用init()方法进行初始化package可以为空（与当前包名相同），versionCode和versionName可以为0，但是这样无法准确获得结果
	 * @param context 当前上下文
	 * @param listener 升级查询事件处理程序
	 * @param packageName 要查询的软件包名
	 * @param versionName 当前软件包版本名称
	 * @param versionCode 当前软件包版本号
	 */
	public void requestUpdateInfo(Context context, CallbackListener listener, String packageName, String versionName, int versionCode) {
		// A null packageName queries the host app and ignores versionName and versionCode.
		UpdateHelper.requestUpdateInfoForPackage(context, listener, packageName, versionName, versionCode);
	}
	
	/**
	 * 对自定义包名进行后台智能升级。
	 * @param context 当前上下文，页面跳转需要
	 * @param packageName 要进行升级的包名
	 * @param loadListener 渠道包下载进度事件处理程序
	 * @param installListener 拼接更新及升级过程事件处理程序
	 */
	public void install91AndUpdate(Context context, String packageName, IUpdateCallback loadListener, IUpdateCallback installListener) {
		UpdateHelper.install91AndUpdateForPackage(context, packageName, loadListener, installListener);
	}
	
	/**
	 * 对自定义包名进行智能升级。
	 * @param context 当前上下文，页面跳转需要
	 * @param packageName 要进行升级的包名
	 * @param listener 拼接更新及升级过程事件处理程序
	 */
	public void update(Context context, String packageName, IUpdateCallback listener) {
		// Same flow as update(context, listener), applied to packageName.
		UpdateHelper.startUpdate(context, packageName, listener);
	}
	
}

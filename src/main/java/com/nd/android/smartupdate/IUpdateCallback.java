package com.nd.android.smartupdate;

/**
 * 适用于后台升级和下载91助手活动。当需要监控下载过程，请传递自己的IUpdateCallback实现来处理进度事件
 * 
 *
 */
public interface IUpdateCallback {
	/**
	 * 当下载开始执行时进行回调
	 * @param totalBytes
	 */
	public void onDownloadStart(long totalBytes);
	
	/**
	 * 下载进度事件
	 * @param downloadedBytes
	 * @param totalBytes
	 */
	public void onDownloadProgress(long downloadedBytes, long totalBytes);
	
	/**
	 * 下载完成了包中的全部软件
	 */
	public void onDownloadSuccess();
	
	/**
	 * 下载任务失败时回调
	 */
	public void onFail();
	
	/**
	 * 安装开始
	 */
	public void onInstallStart();
	
	/**
	 * 安装完成
	 */
	public void onInstallSuccess();
}

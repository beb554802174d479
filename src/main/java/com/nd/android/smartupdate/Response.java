/*
 * Holds the outcome of an update query and builds a user-facing tip from it. fetchUpdateInfo fills
 * code_update and the sizes, and notifyUpdateResult sets code_installed afterwards. setTip reads
 * both, so it must run after them, and it uses formatSize to render the saved bytes. The two code
 * families reuse the values 0 to 2 but belong to different fields.
 */
package com.nd.android.smartupdate;

import java.text.DecimalFormat;

/**
 * 查询更新的结果
 * 
 *
 */
public class Response {
	/**
	 * 无可用于智能升级的信息
	 */
	public static final int CODE_NOT_UPDATE = 0;
	
	/**
	 * 可进行普通更新
	 */
	public static final int CODE_UPDATE = 1;
	
	/**
	 * 可进行智能更新
	 */
	public static final int CODE_SMARTUPDATE = 2;
	
	/**
	 * 91助手未安装
	 */
	public static final int CODE_NOT_INSTALLED = 0;
	
	/**
	 * 91助手已安装但是不支持智能升级
	 */
	public static final int CODE_INSTALLED = 1;
	
	/**
	 * 91助手已安装且支持智能升级
	 */
	public static final int CODE_INSTALLED_WIHTSMART = 2;
	
	/**
	 * 91助手已安装、支持智能升级且提供后台升级服务
	 */
	public static final int CODE_INSTALLED_WIHTSMART_BACKGROUND = 3;
	
	private static final String STRING_NOTUPDATE_NOTINSTALLED = "下载91助手，享受智能升级的快乐！";
	private static final String STRING_NOTUPDATE_INSTALLED = "使用91助手智能升级，节省流量。";
	private static final String STRING_UPDATE_NOTINSTALLED = "安装91助手，使用91助手智能升级，节省流量。";
	private static final String STRING_UPDATE_INSTALLED = "使用91助手智能升级，节省流量。";
	private static final String STRING_SMARTUPDATE_NOTINSTALLED = "安装91助手，使用智能升级可以为您节省%1$s流量。";
	private static final String STRING_SMARTUPDATE_INSTALLED = "升级91助手，使用智能升级可以为您节省%1$s流量。";
	private static final String STRING_SMARTUPDATE_INSTALLEDWIHTSMART = "使用91助手智能升级可以为您节省%1$s流量。";
	
	/**
	 * 更新的类型，值为{@link #CODE_NOT_UPDATE}, {@link #CODE_UPDATE}或{@link #CODE_SMARTUPDATE}
	 */
	public int code_update;
	/**
	 * 是否安装了91助手及是否为支持后台升级的版本，值为{@link #CODE_NOT_INSTALLED}, {@link #CODE_INSTALLED}, {@link #CODE_INSTALLED_WIHTSMART}或{@link #CODE_INSTALLED_WIHTSMART_BACKGROUND}
	 */
	public int code_installed;
	/**
	 * 升级包的文件大小
	 */
	public long size;
	/**
	 * 增量包的文件大小
	 */
	public long incSize;
	/**
	 * 节约的流量（增量包用完整包的替代后）
	 */
	public long saveSize;
	/**
	 * 提示信息
	 */
	public String tip = "";
	
	/**
	 * Chooses one template from the pair (code_update, code_installed). For example,
	 * CODE_SMARTUPDATE with code_installed 3 and saveSize 3145728 yields the last template filled
	 * with "3.00MB". A code_update outside 0..2, or CODE_SMARTUPDATE with code_installed outside
	 * 0..3, keeps the default set on the first line.
	 */
	public void setTip() {
		String tip = STRING_NOTUPDATE_NOTINSTALLED;
		if (code_update == CODE_NOT_UPDATE) {
			if (code_installed == CODE_NOT_INSTALLED) {
				tip = STRING_NOTUPDATE_NOTINSTALLED;
			} else {
				tip = STRING_NOTUPDATE_INSTALLED;
			}
		} else if (code_update == CODE_UPDATE) {
			if (code_installed == CODE_NOT_INSTALLED) {
				tip = STRING_UPDATE_NOTINSTALLED;
			} else {
				tip = STRING_UPDATE_INSTALLED;
			}
		} else if (code_update == CODE_SMARTUPDATE) {
			// The sizes are only formatted on the smart-update branch, because only these
			// templates carry a %1$s slot.
			String sizeString = formatSize(saveSize);
			if (code_installed == CODE_NOT_INSTALLED) {
				tip = String.format(STRING_SMARTUPDATE_NOTINSTALLED, sizeString);
			} else if (code_installed == CODE_INSTALLED) {
				tip = String.format(STRING_SMARTUPDATE_INSTALLED, sizeString);
			} else if (code_installed == CODE_INSTALLED_WIHTSMART || code_installed == CODE_INSTALLED_WIHTSMART_BACKGROUND) {
				tip = String.format(STRING_SMARTUPDATE_INSTALLEDWIHTSMART, sizeString);
			}
			
		}
		this.tip = tip;
	}
	
	/**
	 * Divides by 1024 at most twice, so 1024 MB and above are still shown in MB. For example, 500
	 * gives "500.00B", 1536 gives "1.50KB" and 3145728 gives "3.00MB". The parameter is a float,
	 * so a long argument is widened and very large values lose precision.
	 */
	public static String formatSize(float size) {
		String suffix = "B";
		if(size >= 1024){
				suffix = "KB";
				size /= 1024;
			if (size >= 1024){
				suffix = "MB";
				size /= 1024;
			}
		}

		// The "0.00" pattern always prints exactly two decimal places.
		DecimalFormat format = new DecimalFormat("0.00"); 
		format.setGroupingSize(2);
		String resultBuffer = format.format(size);
		if (suffix != null)
			resultBuffer += suffix;
		return resultBuffer;
	}
}

package com.nd.android.smartupdate;

/**
 * 该接口适用于动态调用Response中的主要信息
 * 
 *
 */
public interface CallbackListener {
	/**
	 * 返回查询更新结果的信息，具体字段含义请查看{@link Response}
	 * @param r
	 */
	public void callback(Response r);
}

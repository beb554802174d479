/*
 * Runs HTTP GET and POST requests that return the response body as a string, and downloads files
 * to disk while posting progress to Handlers. Both request methods go through execute. It sets
 * 15-second timeouts and a fixed User-Agent, adds the system proxy when Wi-Fi is off, and asks for
 * gzip. It then runs the request on a fresh client that is shut down afterwards. readResponseBody
 * picks gzip or plain decoding from the response header. downloadFile builds its own client, and
 * its Message what codes form the protocol its Handlers must follow.
 */
package com.nd.android.smartupdate.util;

import android.content.Context;
import android.net.Proxy;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class HttpUtil {
	
	static String TAG = "JSONUtil";

	/** HTTP客户端连接超时 */
	final static int CONNECT_TIMEOUT = 15 * 1000;
	/** HTTP客户端读取超时 */
	final static int SOCKET_TIMEOUT = 15 * 1000;

	/**
	 * Sent as the User-Agent on every request from execute and downloadFile.
	 */
	private static final String USER_AGENT = "com.dragon.android.pandaspace";
	
	
	public static String postRequest(String url, String info, Context context) throws IOException {
		// Only spaces are encoded; HttpPost parses the string as a URI and throws
		// IllegalArgumentException for other invalid characters.
		String temp = url.replaceAll(" ", "%20");
		HttpPost post = new HttpPost(temp);
		post.setHeader("Content-Type", "application/x-www-form-urlencoded");
		HttpEntity entity = new StringEntity(info);
		post.setEntity(entity);
		return execute(temp, post, context);
	}
	
	/**
	 * get请求
	 * @param url
	 * @return String
	 */
	public static String getRequest(String url, Context context) throws IOException {
		String temp = url.replaceAll(" ", "%20");
		HttpGet request = new HttpGet(temp);
		return execute(temp, request, context);
	}
	
	/**
	 * 执行HTTP请求
	 * 
	 * @param url
	 * @param httpReq
	 * @return String 请求响应报文体的字符串表示
	 */
	@SuppressWarnings("resource")
	private static String execute(String url, HttpRequestBase httpReq, Context context) throws IOException {
		// 设置网络连接相关参数
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT);
		
		
		HttpProtocolParams.setUserAgent(httpParams, USER_AGENT);
		
		
			// The proxy is applied only when Wi-Fi is not connected and the default host is
			// non-empty; its port comes from Proxy.getDefaultPort.
			if (!DeviceInfo.isWifiConnected(context)) {
				String host = android.net.Proxy.getDefaultHost();
				if (host != null && host.equals("") == false) {
					HttpHost proxy = new HttpHost(host, Proxy.getDefaultPort());
					httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				}
			}
		
		httpReq.setParams(httpParams);
		// Requests gzip, but decoding in readResponseBody depends only on the Content-Encoding
		// header the server actually returns.
		httpReq.addHeader("Accept-Encoding", "gzip");

		DefaultHttpClient defaultClient = new DefaultHttpClient();
		ClientConnectionManager cm = defaultClient.getConnectionManager();   
		HttpParams params = defaultClient.getParams();   
		SchemeRegistry schemeRegistry = cm.getSchemeRegistry();   
		// The second client reuses the first client's params and scheme registry but has a
		// thread-safe connection manager. Both are shut down once the request ends.
		DefaultHttpClient httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schemeRegistry), params);
		
		
		// 创建HTTP客户端并发送请求，然后获取HTTP响应
		try {
			// The status code is not checked, so the body of an error response is returned just
			// like a successful one.
			HttpResponse httpResp = httpClient.execute(httpReq);

			return readResponseBody(httpResp);
		} finally {
			httpClient.getConnectionManager().shutdown();
			// cm belongs to the first client, which never sends a request; it is shut down as
			// well.
			cm.shutdown();
		}
	}

	/**
	 * 读取HttpResponse响应报文体，返回字符串表示的报文主体
	 * 
	 * @param httpResp
	 * @return 报文主体的字符串表示
	 */
	private static String readResponseBody(HttpResponse httpResp) throws IOException {
		Header contentEncode;
		HttpEntity entity = null;
		InputStream is = null;
		InputStreamReader is_r = null;
		BufferedReader br_is = null;
		GZIPInputStream gzin = null;
		String result = null;

		// 获取内容的编码方式
		contentEncode = httpResp.getFirstHeader("Content-Encoding");
		// The header value is compared case-insensitively; any other or missing encoding takes the
		// EntityUtils path.
		if (!(contentEncode == null)
				&& contentEncode.getValue().equalsIgnoreCase("gzip")) { // gzip解压
			StringBuffer strBuf = new StringBuffer();

			entity = httpResp.getEntity();
			is = entity.getContent();
			gzin = new GZIPInputStream(is);
			// No charset is given, so the gzip path decodes with the platform default.
			is_r = new InputStreamReader(gzin);
			br_is = new BufferedReader(is_r);

			String line = null;
			// readLine drops line terminators, so a gzipped body "a\nb" comes back as "ab", while
			// the plain path keeps the newline.
			while ((line = br_is.readLine()) != null) {
				strBuf.append(line);
			}

			result = strBuf.toString();

			br_is.close();
			br_is = null;
			is_r.close();
			is_r = null;
			gzin.close();
			gzin = null;
			is.close();
			is = null;
			
			return result;

		} else { // 转化成字符串输出
			// EntityUtils.toString decodes with the entity's declared charset and falls back to
			// ISO-8859-1 when none is declared.
			result = EntityUtils.toString(httpResp.getEntity());
		}
		return result;
	}

	public static JSONObject postForJson(Context context, String url,
			String info) {
		// Returns null when the request fails or the body is not a JSON object; the exception is
		// printed, not thrown.
		JSONObject json = null;
		try {
			String ret = postRequest(url, info, context);			
			json = new JSONObject(ret);
					
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * 下载文件
	 * @param url
	 * @param path
	 * @return 下载是否成功
	 */
	public static boolean downloadFile(Context context, String url, String path, Handler percentHandler, Handler sizeHandler) {
		// Returns true only after a 200 response with an entity has been fully copied to path.
		// sizeHandler receives what 0 with the total size, what 1 with downloaded and total sizes
		// in arg1 and arg2, what 2 on completion, and what 3 on failure. percentHandler receives
		// what 0 with the percent, what 1 on completion, and what 2 on failure.
		InputStream is = null;
		DefaultHttpClient httpClient = null;
		FileOutputStream fos = null;
		try {
			// 发送GET请求
			HttpGet get = new HttpGet(url);
			// 设置HTTP客户端超时
			HttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT); // 15s
			HttpConnectionParams.setSoTimeout(httpParams, SOCKET_TIMEOUT); // 15s
			
			HttpProtocolParams.setUserAgent(httpParams, USER_AGENT);
			
			
				// Off Wi-Fi, the system default proxy is used when one is set, as in execute.
				if (!DeviceInfo.isWifiConnected(context)) {
					String host = android.net.Proxy.getDefaultHost();
					if (host != null && host.equals("") == false) {
						HttpHost proxy = new HttpHost(host, Proxy.getDefaultPort());
						httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy); 
					}
				}
			
			get.setParams(httpParams);
			httpClient = new DefaultHttpClient();
			// A non-200 status skips the copy and falls through to the failure messages and false.
			HttpResponse httpResp = httpClient.execute(get);
			// 获得状态码
			int resultCode = httpResp.getStatusLine().getStatusCode();
			// 响应成功
			if (HttpStatus.SC_OK == resultCode) {
				// 下载文件
				HttpEntity entity = null;
				entity = httpResp.getEntity(); // 键入entity,以获得大小
				if (entity != null) {
					is = entity.getContent();
					// The file at path is created or truncated before the length check, so a
					// rejected or failed download still leaves a file there.
					fos = new FileOutputStream(path);
					// getContentLength is -1 when the length is unknown. Only 0 is rejected here,
					// and it fails like any other download, failure messages included.
					long filesize = entity.getContentLength();
					if(filesize == 0)
					{
						throw new IOException("empty body");
					}
					
					int downloadSize = 0;	// 实际已经下载的数据长度
					int prevDownloadPercent = 0;
					if(sizeHandler != null)
					{
						Message m = Message.obtain();
						m.what = 0;
						// filesize is boxed, so obj carries a Long; the percent messages below
						// carry an Integer.
						m.obj = filesize;
						sizeHandler.sendMessage(m);
					}
					
					// 将文件下载到本地
					byte[] buffer = new byte[1204];
					int sum = 0;
					
					
					while ((sum = is.read(buffer)) != -1) {
						// arg1 and arg2 carry ints, so reported sizes are exact only up to
						// Integer.MAX_VALUE bytes.
						downloadSize += sum;
						fos.write(buffer, 0, sum);

						// 更新进度(每次进度跳5,最后一次直接100%)
						boolean updateHandler = (((downloadSize * 100L) / filesize)
								- prevDownloadPercent > 5);
						// This forces a final update when the last expected byte arrives, even if
						// the step is 5 percent or less.
						updateHandler |= downloadSize == filesize;
						if (updateHandler) {
							prevDownloadPercent = (int) ((downloadSize * 100L) / filesize);
							
							if(percentHandler != null)
							{
								Message m = Message.obtain();
								m.what = 0;
								m.obj = prevDownloadPercent;
			
								percentHandler.sendMessage(m);
							}
							
							if(sizeHandler != null)
							{
								Message m = Message.obtain();
								m.what = 1;
								
								m.arg1 = downloadSize;
								m.arg2 = (int)filesize;
								sizeHandler.sendMessage(m);
							}
						}
					}
				
					// Completion is reported once the stream ends, whether or not downloadSize
					// reached filesize.
					if(percentHandler != null)
					{
						Message m = Message.obtain();
						m.what = 1;
						percentHandler.sendMessage(m);
					}
					
					if(sizeHandler != null)
					{
						Message m = Message.obtain();
						m.what = 2;
						sizeHandler.sendMessage(m);
					}
					return true;
				}
			}

		} catch (Exception e) {
			// Any exception, including the empty-body IOException, ends here and leads to the
			// failure messages below.
			e.printStackTrace();
		} finally {
			try {
				if(fos != null)
					fos.close();
				if(is != null)
					is.close();
				if (httpClient != null) {
					httpClient.getConnectionManager().shutdown();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 下载失败
		if(percentHandler != null)
		{
			Message m = Message.obtain();
			m.what = 2;
			percentHandler.sendMessage(m);
		}
		
		if(sizeHandler != null)
		{
			Message m = Message.obtain();
			m.what = 3;
			sizeHandler.sendMessage(m);
		}
		return false;
	}

}

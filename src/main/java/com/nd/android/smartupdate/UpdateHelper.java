/*
 * A static engine for querying, downloading and applying updates. Queries start an AsyncTask that
 * calls fetchUpdateInfo on a worker thread and then notifyUpdateResult on the main thread. Updates
 * go through startUpdate, which chooses a bound background service from the helper app when one
 * resolves and otherwise opens a market page. The shared state is the static channel, written by
 * initChannel, and updateService, written by UpdateServiceConnection. Most entry points return
 * silently until initChannel has stored a non-empty channel, so init must come first.
 */
package com.nd.android.smartupdate;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.nd.android.smartupdate.aidl.ICallback;
import com.nd.android.smartupdate.aidl.IUpdateService;
import com.nd.android.smartupdate.util.ApkMd5Util;
import com.nd.android.smartupdate.util.DeviceInfo;
import com.nd.android.smartupdate.util.HttpUtil;
import com.nd.android.smartupdate.util.LogUtil;
import com.nd.android.smartupdate.util.ResourceUtil;

import java.io.File;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateHelper {
	private static final String serviceAction = "com.nd.android.smartupdate.aidl.UpdateService";
	private static final String pandaPackageName = "com.dragon.android.pandaspace";
	
	/**
	 * Stays null until initChannel succeeds. While it is empty, openMarket, startBackgroundUpdate,
	 * install91AndUpdateForPackage and both request methods return without calling any listener.
	 */
	private static String channel = null;
	
	/**
	 * Holds the binder proxy while the service is connected and is null otherwise, so readers must
	 * check for null on each use.
	 */
	static IUpdateService updateService = null;
	
	/**
	 * These two values choose the notification text and which UpdateFlags switch
	 * NotificationHandler consults.
	 */
	static int MODE_DOWNLOAD = 0;
	static int MODE_UPDATE = 1;
	
	private static boolean useTimer = true;
	
	static ServiceConnection serviceConnection = new UpdateServiceConnection();
	
	static PackageInstallReceiver pendingTask = null;
	
	protected static void update(Context context, IUpdateCallback updateCallback) {
		startUpdate(context, context.getPackageName(), updateCallback);
	}
	
	protected static void startUpdate(Context context, String packageName, IUpdateCallback callback) {
		// Any installed service that answers serviceAction counts here, while
		// startBackgroundUpdate later restricts binding to pandaPackageName.
		if (UpdateHelper.isServiceAvailable(context, serviceAction)) {
			LogUtil.d("后台升级");
			startBackgroundUpdate(context, packageName, callback);
		} else {
			LogUtil.d("前台升级");
			openMarket(context, packageName, callback);
		}
	}
	
	/**
	 * Polls once a second, starting after a one-second wait, and hands the task its own Timer so
	 * the task holds a reference to it.
	 */
	protected static void scheduleUpdate(Context context, String packageName, IUpdateCallback callback) {
		if (useTimer) {
			long delay = 1000L;		//每1秒一次
			long period = 1000L;
			UpdateMessageHandler messageHandler = new UpdateMessageHandler(context, packageName, callback);
			Timer timer = new Timer();
			timer.schedule(new ForegroundCheckTask(context, timer, messageHandler), delay, period);
		} else {
			ForegroundUpdateHandler messageHandler = new ForegroundUpdateHandler(context, packageName, callback);
			messageHandler.sendEmptyMessageDelayed(0, 1000);
		}
		
	}
	
	/**
	 * Tries the custom scheme with the auto-download extras first, then the standard market
	 * scheme. callback.onFail fires only when neither intent resolves or an exception is thrown.
	 * FLAG_ACTIVITY_NEW_TASK is required because context need not be an Activity.
	 */
	static void openMarket(Context context, String packageName, IUpdateCallback callback) {
		if (TextUtils.isEmpty(channel)) {
			return;
		}
		try {
			Uri uri = Uri.parse("91market://details?id=" + packageName);
			Intent launchIntent = new Intent(Intent.ACTION_VIEW, uri);
			launchIntent.putExtra("AUTODOWNLOAD", true);
			launchIntent.putExtra("FROMUPDATE", true);
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (UpdateHelper.isIntentResolvable(context, launchIntent)) {
				context.startActivity(launchIntent);
				return;
			}
			uri = Uri.parse("market://details?id=" + packageName);
			launchIntent = new Intent(Intent.ACTION_VIEW, uri);
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (UpdateHelper.isIntentResolvable(context, launchIntent)) {
				context.startActivity(launchIntent);
				return;
			}
			if (callback != null) {
				callback.onFail();
			}
		} catch (Exception e) {
			if (callback != null) {
				callback.onFail();
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * new Handler() binds to the looper of the calling thread, so this must be called from a
	 * thread that has one, such as the main thread. messageHandler is null when the notification
	 * resources are missing, and the stub receives it as is.
	 */
	static void startBackgroundUpdate(Context context, final String packageName, IUpdateCallback uCallback) {
		if (TextUtils.isEmpty(channel)) {
			return;
		}
		Handler backgroundHandler = new Handler();
		final Handler messageHandler = createNotificationHandler(context, MODE_UPDATE);
		UpdateCallbackStub stub = new UpdateCallbackStub(backgroundHandler, messageHandler, uCallback, context, packageName);
		
		final Intent serviceIntent = new Intent(serviceAction);
		// Binding needs an explicit target package on newer Android versions, which is why
		// setPackage is set here and not left implicit.
		serviceIntent.setPackage(pandaPackageName);
		long delay = 1000L;		//每1秒一次
		Timer timer = new Timer();
		// Binding is attempted at once and then retried every second by ServiceBindTask, which
		// receives the Timer and the stub.
		timer.schedule(new ServiceBindTask(context, serviceIntent, timer, packageName, uCallback, stub), 0, delay);
	}
	
	static void pollUpdateStatus(final Context context, final String packageName, final ICallback stub, final IUpdateCallback uCallback) {
		long delay = 1000L;		//首次等待1秒钟
		long period = 500L;		//之后每0.5秒一次
		Timer timer = new Timer();
		// The first poll runs after 1 s and later ones every 500 ms.
		timer.schedule(new DownloadRetryTask(timer, context, packageName, uCallback, stub), delay, period);
	}
	
	protected static void install91AndUpdate(final Context context, IUpdateCallback loadListener, final IUpdateCallback installListener) {
		String packageName = context.getPackageName();
		
		install91AndUpdateForPackage(context, packageName, loadListener, installListener);
	}
	
	protected static void install91AndUpdateForPackage(final Context context, final String packageName, IUpdateCallback loadListener, final IUpdateCallback installListener) {
		if (TextUtils.isEmpty(channel)) {
			return;
		}
		// The APK lives in the app's files directory, so chmodAppDirs must open it up before an
		// external installer can read it.
		String apkPath = getApkPath(context);
		String stateUrl = "http://stats.example/stat.ashx?act=110&appid=5&appchl=" + Uri.encode(channel);
		// May be null when the layout resources are absent, and InstallAsyncTask receives it
		// unchanged.
		Handler messageHandler = createNotificationHandler(context, UpdateHelper.MODE_DOWNLOAD);
		DownloadMessageHandler handler = new DownloadMessageHandler(loadListener, context);
		InstallAsyncTask task = new InstallAsyncTask(context, stateUrl, apkPath, messageHandler, handler, packageName, loadListener, installListener);
		task.execute();
	}
	
	/**
	 * 寻找下载路径
	 */
	private static String getApkPath(Context context) {
		// 设置的下载路径
		String apkName = "91assistant.apk";
		// Kept in the app's own files directory, where no other app can replace it before it is
		// installed; chmodAppDirs lets the installer read it there.
		return context.getFilesDir() + "/" + apkName;
	}
	
	private static Handler createNotificationHandler(Context context, int type) {
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = ResourceUtil.getDrawableId(context, "nd_icon_notify");
		int notifyView = ResourceUtil.getLayoutId(context, "nd_assistant_noitifyview");
		int txtId = ResourceUtil.getViewId(context, "nd_assistant_textview");
		int proId = ResourceUtil.getViewId(context, "nd_assistant_progress");
		// ResourceUtil results of 0 are treated as missing resources. Any missing one disables
		// notifications for this flow by returning null.
		if (icon == 0 || notifyView == 0 || txtId == 0 || proId == 0) {
			return null;
		}
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification();
		notification.icon = icon;
		
		String sTickerText = "";
		if (type == MODE_DOWNLOAD) {
			sTickerText = "下载91助手";
		} else if (type == MODE_UPDATE) {
			sTickerText = "升级";
		}
		
		notification.tickerText = sTickerText;
		notification.contentView = new RemoteViews(context.getPackageName(),
				notifyView);
		notification.contentIntent = contentIntent;

		// sTickerText also becomes the title prefix, so progress 40 in update mode shows "升级40%".
		return new NotificationHandler(type, notification, txtId, sTickerText, proId, notificationManager, notifyView);
	}

	public static void chmodAppDirs(final Context context, final String pkg_path) {
		// 从该路径起逐级向上修改权限，直到应用数据目录
		try{
			// Only paths under getFilesDir are touched. For <data>/files/91assistant.apk the loop
			// runs chmod 644 on the APK, then 711 on <data>/files, and stops at <data>, the parent
			// of the files directory.
			if (isInFilesDir(context, pkg_path)){
				String parent = new File(context.getFilesDir().getAbsolutePath()).getParent();
				String dir = pkg_path;
				while (!dir.equals(parent)){
					chmodForInstaller(dir);
					dir = new File(dir).getParent();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();	
		}
	}
	
	
	/**
	 * Runtime.exec returns a Process without waiting for chmod to exit, and a failed launch is
	 * only printed.
	 */
	public static void chmodForInstaller(final String pkg_path) {
		try {
			// Others may pass through the directories and read the APK, and no more.
			Runtime.getRuntime().exec(new String[] { "chmod", new File(pkg_path).isDirectory() ? "711" : "644", pkg_path });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	static boolean isInFilesDir(Context context, String path){
		// This is a plain string prefix test on the absolute path, so a null path returns false.
		return path != null && path.startsWith(context.getFilesDir().getAbsolutePath());
	}
	
	
	/**
	 * An explicit chl wins. Otherwise the manifest meta-data is run through String.valueOf, so a
	 * numeric value 1234 becomes "1234". A missing metaData bundle throws inside the try, leaving
	 * channel unchanged and returning false.
	 */
	protected static boolean initChannel(Context context, String chl) {
		try {
			if (TextUtils.isEmpty(chl)) {
				Object value = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get("91SMARTUPDATE_CHANNEL");
				channel = value == null ? null : String.valueOf(value);
			} else {
				channel = chl;
			}
			if (!TextUtils.isEmpty(channel)) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	protected static void requestUpdateInfo(Context context, CallbackListener listener) {
		if (TextUtils.isEmpty(channel)) {
			return;
		}
		Response response = new Response();
		UpdateInfoTask task = new UpdateInfoTask(context, response, listener);
		task.execute();
	}
	
	protected static void requestUpdateInfoForPackage(Context context, CallbackListener listener, String packageName, String versionName, int versionCode) {
		if (TextUtils.isEmpty(channel)) {
			return;
		}
		Response response = new Response();
		PackageUpdateInfoTask task = new PackageUpdateInfoTask(context, response, packageName, versionName, versionCode, listener);
		task.execute();
	}
	
	/**
	 * A missing file makes this return without feedback, and any exception is only printed.
	 */
	static void installApk(Context context, String sPath){
		try{
			File file = new File(sPath);
			if(!file.exists()){
				return;
			}

			Uri uri = Uri.fromFile(file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Does network I/O, so it must run off the main thread. A null packageName switches to the
	 * host app's own version, falling back to versionCode 1 and an empty name. A null JSON reply
	 * or any exception leaves the Response untouched, so code_update stays 0 (CODE_NOT_UPDATE).
	 */
	static void fetchUpdateInfo(Context context, Response response, String packageName, String versionName, int versionCode) {
		try {
			String mt = "4";
			String osv = DeviceInfo.getAndroidVersion();
			String imei = DeviceInfo.getDeviceId(context);
			String imsi = DeviceInfo.getSubscriberId(context);
			String sReqUrl = "http://service.example/service.ashx?act=208&iv=7&increment=2"
				+ "&mt=" + mt
				+ "&osv="+ Uri.encode(osv)
				+ "&imei=" + Uri.encode(imei)
				+ "&imsi=" + Uri.encode(imsi)
				+ "&updateChannel=" + Uri.encode(channel);
			
			if (packageName == null) {
				packageName = context.getPackageName();
				versionCode = 1;
				versionName = "";
				PackageInfo pinfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
				if(pinfo != null){
					versionCode = pinfo.versionCode;
					versionName = pinfo.versionName;
				}
			}
			
			StringBuffer importApps = new StringBuffer();
			importApps.append(packageName + ",");
			importApps.append(versionCode + ",");
			importApps.append(versionName + ",");
			importApps.append(ApkMd5Util.getApkMd5(context, packageName) + ";");
			// The trailing ";" is cut off, which gives for example
			// "installedSofts=com.a,3,1.2,<md5>".
			String strContent = "installedSofts=" + importApps.substring(0, importApps.length() - 1);
			JSONObject obj = HttpUtil.postForJson(context, sReqUrl, strContent);
			if (obj == null) {
				return;
			}
			JSONArray arr = obj.optJSONArray("Result");
			if (arr == null || arr.length() == 0) {
				response.code_update = Response.CODE_NOT_UPDATE;
			} else {
				// Only the first entry of Result is read, since a single package is sent.
				JSONObject resultObj = arr.getJSONObject(0);
				response.incSize = resultObj.optLong("fincSize");
				response.size = resultObj.optLong("fsize");
				// An absent fincSize also reads as 0 and means a plain update. For example, fsize
				// 5000000 and fincSize 1200000 give saveSize 3800000.
				if (response.incSize == 0) {
					response.code_update = Response.CODE_UPDATE;
				} else {
					response.code_update = Response.CODE_SMARTUPDATE;
					response.saveSize = (response.size - response.incSize);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Calls the listener on the thread it runs on, which is the main thread when called from the
	 * tasks' onPostExecute. A null listener is allowed and just skips the call.
	 */
	static void notifyUpdateResult(Context context, Response response, CallbackListener listener) {
		boolean[] states = queryInstallState(context);
		if (states[0]) {
			if (states[1]) {
				if (states[2]) {
					response.code_installed = Response.CODE_INSTALLED_WIHTSMART_BACKGROUND;
				} else {
					response.code_installed = Response.CODE_INSTALLED_WIHTSMART;
				}
			} else {
				response.code_installed = Response.CODE_INSTALLED;
			}
		} else {
			response.code_installed = Response.CODE_NOT_INSTALLED;
		}
		
		response.setTip();
		
		if (listener != null) {
			listener.callback(response);
		}
	}
	
	/**
	 * Index 0 marks the helper app as installed, index 1 a versionCode of 45 or more, and index 2
	 * that serviceAction also resolves. When the package is absent, getPackageInfo throws
	 * NameNotFoundException, so all three flags stay false.
	 */
	private static boolean[] queryInstallState(Context context) {
		boolean[] state = new boolean[3];
		PackageManager pManager = context.getPackageManager();
		PackageInfo pinfo = null;
		try {
			pinfo = pManager.getPackageInfo(pandaPackageName , PackageManager.GET_ACTIVITIES);
			if (pinfo == null) {
				state[0] = false;
				state[1] = false;
			} else {
				state[0] = true;
				int versionCode = pinfo.versionCode;
				if (versionCode >= 45) {
					state[1] = true;
					if (isServiceAvailable(context, serviceAction)) {
						state[2] = true;
					}
				} else {
					state[1] = false;
				}
			}
		} catch (Exception e) {
			// 未找到91助手
		}
		return state;
	}

	/*
	 * 查找特定服务是否存在
	 */
	public static boolean isServiceAvailable(Context context, String action) {
		PackageManager pManager = context.getPackageManager();
		try {
			// An empty result list, or any exception from the query, counts as unavailable.
			List<ResolveInfo> reInfos = pManager.queryIntentServices(new Intent(action), 0);
			if (reInfos.isEmpty()) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * 检查当前intent能够调用
	 */
	public static boolean isIntentResolvable(Context context, Intent intent) {
		boolean result = true;
		PackageManager pManager = context.getPackageManager();
		try {
			List<ResolveInfo> reInfos = pManager.queryIntentActivities(intent, 0);
			if (reInfos.isEmpty()) {
				result = false;
			} else {
				result = true;
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	
	/**
	 * 检查指定的包是否处于最顶端
	 */
	public static boolean isPackageOnTop(Context context, String packageName) {
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the single top task is fetched, and its top activity's package is compared.
		List<RunningTaskInfo> li = am.getRunningTasks(1);
		if (!li.isEmpty()) {
			RunningTaskInfo info = li.get(0);
			if (info.topActivity.getPackageName().equals(packageName)) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean launchApp(Context context, String packageName) {
		try {
			PackageManager pManager = context.getPackageManager();
			Intent intent = pManager.getLaunchIntentForPackage(packageName);
			// Returns false when the package has no launch intent or when starting it throws.
			if (intent == null) {
				return false;
			}
			context.startActivity(intent);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}

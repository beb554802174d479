/*
 * Turns handler messages into a progress notification, either for downloading the helper app
 * (MODE_DOWNLOAD) or for a background update (MODE_UPDATE). Each message is first checked against
 * the matching on/off flag in UpdateFlags and dropped when that flag is off. After that, msg.what
 * 0 carries an Integer percentage, 1 dismisses the notification and 2 shows a failure.
 */
package com.nd.android.smartupdate;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Handler;
import android.os.Message;

class NotificationHandler extends Handler {
	
	private final int type;// 下载或升级
	private final Notification notification;
	private final int textViewId;
	private final NotificationManager notificationManager;
	private final String titlePrefix;
	private final int progressBarId;
	private final int notificationId;
	
	NotificationHandler(int type, 
			Notification notification, 
			final int txtId,
			final String sTickerText, 
			final int proId, 
			NotificationManager notificationManager,
			final int notifyView) {
		super();
		this.type = type;
		this.notification = notification;
		this.textViewId = txtId;
		this.titlePrefix = sTickerText;
		this.progressBarId = proId;
		this.notificationManager = notificationManager;
		// The layout id also serves as the notification id, so every notify and cancel call from
		// handlers built on the same layout targets one slot.
		this.notificationId = notifyView;
	}

	@Override
	public void handleMessage(Message msg) {
		// A type that matches neither mode leaves this false, so such a handler ignores every
		// message.
		boolean enabled = false;
		if (type == UpdateHelper.MODE_DOWNLOAD) {
			enabled = UpdateFlags.getDownloadNotificationEnabled();
		} else if (type == UpdateHelper.MODE_UPDATE) {
			enabled = UpdateFlags.getUpdateNotificationEnabled();
		}
		if (!enabled) {
			return;
		}
		switch (msg.what) {
		case 0:
			Integer percentage = (Integer) msg.obj;
			notification.contentView.setTextViewText(textViewId, titlePrefix + percentage + "%");
			notification.contentView.setProgressBar(progressBarId, 100, percentage, false);
			notificationManager.notify(notificationId, notification);
			// At 100 the full bar is posted and then cancelled at once, so a finished transfer
			// leaves nothing in the tray.
			if (percentage == 100) {
				notificationManager.cancel(notificationId);
			}
			break;
		case 1:
			notificationManager.cancel(notificationId);
			break;
		case 2:
			// 失败
			notification.contentView.setTextViewText(textViewId, titlePrefix + "失败");
			// The bar is reset to 0 and the notification stays visible, because nothing in this
			// branch cancels it.
			notification.contentView.setProgressBar(progressBarId, 100, 0, false);
			notificationManager.notify(notificationId, notification);
			break;
		default:
			break;
		}
	}
}

/*
 * Downloads the files that push messages refer to, on the worker thread of an IntentService, and
 * reports progress and results through status-bar notifications. onHandleIntent reads a serialized
 * PushMessage from the intent, checks external storage, adds the message to the shared static
 * pendingTasks queue, and decides whether a download is needed. It then hands the message, the
 * shared extras bundle and a DownloadCallback to NetworkState. When onCreate resolves the custom
 * layout ids, progress is drawn with RemoteViews; otherwise it uses the standard notification
 * text. flushPendingTasks sends queued messages marked sendDirectly and puts the others back in
 * the queue.
 */
package cn.jpush.android.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RemoteViews;

import cn.jpush.android.JPushConfig;
import cn.jpush.android.action.ActionUtils;
import cn.jpush.android.action.BaseNotification;
import cn.jpush.android.action.DownloadRecords;
import cn.jpush.android.action.PushMessage;
import cn.jpush.android.api.ActionDispatcher;
import cn.jpush.android.util.DeviceUtils;
import cn.jpush.android.util.PushLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DownloadService extends IntentService {

	/**
	 * Entries are looked up by position throughout the class, and each one is decoded once when
	 * the class initializes.
	 */
	final static String[] strings = {decode(""), decode(""), decode(""), decode(""), decode("")
			, decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
			, decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")};

	/**
	 * onHandleIntent sends this handler an empty message with what 0 when external storage is not
	 * in the expected state.
	 */
	private NotificationHandler statusHandler;
	Handler handler;
	private static Bundle extras;
	private Notification notification;
	NotificationManager notificationManager;
	private RemoteViews remoteViews;

	/**
	 * Zero means the id is unresolved; onCreate fills these in, and a layoutId above zero selects
	 * the RemoteViews path in updateProgressNotification.
	 */
	private Integer titleViewId = 0, progressBarId = 0, iconViewId = 0, progressTextId = 0, layoutId = 0;

	public DownloadService() {
		super(strings[0]);
		handler = new ServiceHandler(this);
	}

	/**
	 * The queue is static, so every service instance and every static caller shares it;
	 * onHandleIntent adds to it and flushPendingTasks drains it.
	 */
	public static ConcurrentLinkedQueue<PushMessage> pendingTasks = new ConcurrentLinkedQueue<PushMessage>();

	// Strings are stored XOR-encoded with a rotating five-value key.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			// The key cycles with the position, so index 6 gives 6 % 5 = 1 and key 32; XOR is its
			// own inverse, so the same loop also encodes.
			switch (index % 5) {
				case 0:
					key = 94;
					break;
				case 1:
					key = 32;
					break;
				case 2:
					key = 67;
					break;
				case 3:
					key = 115;
					break;
				default:
					key = 7;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

	public static void flushPendingTasks(Context ctx) {
		int size = pendingTasks.size();
		PushMessage item;
		new StringBuilder(strings[4]).append(size).toString();
		PushLogger.debug();
		ArrayList<PushMessage> tasks = new ArrayList<PushMessage>();
		// Items that are not sendDirectly are held in a list and offered back only after the loop,
		// so polling cannot meet them again; they return at the tail in their original order.
		while((item = pendingTasks.poll()) != null) {
			if (item.sendDirectly) {
				new StringBuilder(strings[3]).append(item.messageId).toString();
				PushLogger.debug();
				ServiceInterface.sendMessage(ctx, item);
			} else {
				PushLogger.verbose();
				tasks.add(item);
			}
		}

		for (PushMessage pm : tasks) {
			pendingTasks.offer(pm);
		}
	}

	/**
	 * The notification is created once per service instance and then reused, so later calls only
	 * change its content.
	 */
	final void updateProgressNotification(PushMessage msg, int id, long current, long maximum)
	{

		if (notification == null) {
			notification = new Notification();
			notification.icon = android.R.drawable.stat_sys_download;
			notification.when = System.currentTimeMillis();
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			notification.defaults = Notification.DEFAULT_LIGHTS;

			Intent intent = new Intent();
			PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = contentIntent;

		}

		String title = msg.title;
		String text = strings[21];
		// Float division keeps fractions, so current 250 and maximum 1000 give 0.25 * 100 = 25;
		// integer division would give 0.
		int progress = (int)((float)current / maximum * 100);
		if (maximum > 0) {
			text += progress + "";
		}

		if (layoutId != null && layoutId > 0) {

			// Title and icon are set only when the views are first built; later calls update just
			// the progress text and bar.
			if (remoteViews == null) {
				remoteViews = new RemoteViews(this.getPackageName(), layoutId);
				remoteViews.setTextViewText(titleViewId, title);
				remoteViews.setImageViewResource(iconViewId, JPushConfig.defaultIconRes);
			}

			remoteViews.setTextViewText(progressTextId, progress + "");

			// A maximum of 100 matches the percentage scale computed above, and false keeps the
			// bar determinate.
			remoteViews.setProgressBar(progressBarId, 100, progress, false);

			notification.contentView = remoteViews;

		} else {
			Intent intent = new Intent();
			PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(this, title, text, contentIntent);
		}

		notificationManager.notify(id, notification);

	}

	final void showTaskNotification(PushMessage msg, boolean internalIntent) {

		Intent i;
		boolean innerFlag;

		boolean isOngoing = msg.isOngoing();

		// A notification message that is not flagged internalIntent is routed to PushReceiver with
		// the message as an extra; every other case gets its intent from DeviceUtils, and
		// innerFlag records which path was taken.
		if (msg.isNotification() && !internalIntent) {
			i = new Intent();
			i.putExtra(strings[1], msg);
			i.setClass(this.getApplicationContext(), PushReceiver.class);
			i.setAction(strings[7]);

			msg.tag = msg.isOngoing() ? strings[9] : strings[8];
			innerFlag = true;

		} else {
			i = DeviceUtils.createMessageIntent(this.getApplicationContext(), msg, false);
			innerFlag = false;
		}

		// The second argument here is 0, while onHandleIntent asks for the progress notification's
		// id with 1.
		int notificationId = ActionDispatcher.getNotificationId(msg, 0);

		Notification notification = ActionDispatcher.buildNotification(this.getApplicationContext(), notificationId, i, msg, isOngoing,
				innerFlag);

		if (notification != null) {
			notificationManager.notify(notificationId, notification);
		} else {
			PushLogger.error();
		}
	}

	static void showDownloadStatusNotification(DownloadService service, int id, PushMessage msg, int status) {
		// Status 0 returns silently, 2 and 3 show an auto-cancel notice with different text, 1
		// shows an ongoing one, and any other value returns without notifying; internal messages
		// never get one.
		if (status == 0) {
			return;
		}
		if (!msg.isInternal()) {
			int flags = Notification.FLAG_AUTO_CANCEL;
			String text;
			if (2 == status) {
				text = strings[11];
			} else if (3 == status) {
				text = strings[10];
			} else {
				if (1 != status) {
					return;
				}
				text = strings[12];
				flags = Notification.FLAG_ONGOING_EVENT;
			}
			String title = msg.title;
			Intent intent = new Intent();
			// for a retryable status the notification sends the message back to this service
			if (NetworkState.canRetry(status)) {
				intent.setClass(service.getApplicationContext(), DownloadService.class);
				// The state is set before putExtra, so the message stored in the retry intent
				// carries -1; for a status that cannot be retried, the intent is left empty.
				msg.downloadState = -1;
				intent.putExtra(strings[1], msg);
			}
			Notification notification = new Notification();
			notification.icon = android.R.drawable.stat_sys_download_done;
			notification.when = System.currentTimeMillis();
			notification.flags = flags;
			// FLAG_UPDATE_CURRENT with the notification id as request code makes a later call for
			// the same id replace the stored extras.
			PendingIntent contentIntent = PendingIntent.getService(service, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(service.getApplicationContext(), title, text, contentIntent);
			service.notificationManager.notify(id, notification);
		}
	}

	static void onDownloadFinished(DownloadService service, PushMessage msg) {
		// Internal messages are only broadcast; none of the recording, action or notification
		// steps below apply to them.
		if (msg.isInternal()) {
			DeviceUtils.broadcastMessage(service.getApplicationContext(), msg);
			return;
		}
		String filePath = msg.getFilePath();
		if (msg.isNotification() && !TextUtils.isEmpty(filePath)) {
			BaseNotification notification = (BaseNotification) msg;
			String displayName = notification.hasDisplayName ? notification.displayName : strings[6];
			PackageInfo info = null;
			try {
				// If reading the archive fails, the error is logged and info stays null, which
				// yields an empty package name.
				info = service.getPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_CONFIGURATIONS);
			} catch (Exception ex) {
				PushLogger.exception();
			}
			String packageName;
			if (info != null) {
				packageName = info.packageName;
			} else {
				packageName = "";
			}
			// The package name read from the archive wins; the notification's appPackageName is
			// used only when the archive gave none.
			DownloadRecords.add(service, msg,
					TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(notification.appPackageName) ? notification.appPackageName : packageName, displayName);
			// When the action is handled, the task notification is shown with internalIntent true;
			// otherwise the notifyWhenDone and openWhenDone flags decide what happens.
			if (!ActionUtils.tryHandleAction(notification.actionKey, notification.actionParam, service.getApplicationContext())) {
				if (notification.notifyWhenDone) {
					service.showTaskNotification(msg, false);
				}
				if (notification.openWhenDone) {
					DeviceUtils.openFile(service.getApplicationContext(), filePath);
				}
				if (!notification.notifyWhenDone && !notification.openWhenDone) {
					PushLogger.debug();
				}
				return;
			}
			service.showTaskNotification(msg, true);
		} else {
			if (msg.isDownloadable() && !TextUtils.isEmpty(filePath)) {
				service.showTaskNotification(msg, false);
				return;
			}
			new StringBuilder(strings[5]).append(filePath).toString();
			PushLogger.debug();
		}
	}

	public static boolean hasPendingTasks() {
		return pendingTasks.size() > 0;
	}

	@Override
	public void onCreate() {
		PushLogger.debug();

		super.onCreate();
		statusHandler = new NotificationHandler(this, getApplicationContext());
		notificationManager = (NotificationManager) getSystemService(strings[15]);
		// The bundle is static, so it is created by the first instance only and the same object is
		// passed to every NetworkState.
		if (extras == null) extras = new Bundle();

		try		{
			// layoutId is an instance field that starts at 0, so every new instance repeats the
			// lookup; on any exception the ids stay at 0 and the standard layout is used.
			if (layoutId == 0) {
					HashMap<String, Integer> idsMap = ActionDispatcher.loadIdMap(strings[17], new String[]{strings[16]});
					if (idsMap.size() > 0) layoutId = idsMap.get(strings[16]);

					idsMap = ActionDispatcher.loadIdMap(strings[13], new String[]{strings[19], strings[20], strings[14], strings[18]});
					if (idsMap.size() > 0) {
						titleViewId = idsMap.get(strings[19]);
						progressBarId = idsMap.get(strings[20]);
						iconViewId = idsMap.get(strings[14]);
						progressTextId =idsMap.get(strings[18]);
					}
			}
		} catch (Exception ex) {
			PushLogger.exception();
		}
	}

	@Override
	public void onDestroy() {
		PushLogger.debug();
		super.onDestroy();
	}

	PushMessage currentTask;

	@Override
	protected void onHandleIntent(Intent intent) {
		PushLogger.debug();

		PushMessage msg = (PushMessage) intent.getSerializableExtra(strings[1]);
		// This is assigned before the null check, so an intent without a message clears the
		// previous task.
		currentTask = msg;
		if (msg == null) {
			PushLogger.warn();
			return;
		}

		String status = Environment.getExternalStorageState();
		// When storage is not in the expected state, the message is neither queued nor downloaded.
		if (!status.equals(strings[2])) {
			PushLogger.warn();
			statusHandler.sendEmptyMessage(0);
			return;
		}

		if (msg.cancelled) {
			PushLogger.debug();
			return;
		}

		if (msg.needsReport) {
			ServiceInterface.reportAction(msg.messageId, 1012, this);
		}

		// contains compares with equals, so a message sent back by a retry notification is not
		// queued twice.
		if (!pendingTasks.contains(msg)) {
			pendingTasks.offer(msg);
		}

		int internalNotificationId = ActionDispatcher.getNotificationId(msg, 1);
		boolean needDownload = false;

		// Internal messages always download; for a notification, a handled action means a
		// download, and an unhandled one first shows a 0% progress notification and then falls
		// back to isDownloadable.
		if (msg.isInternal()) {
			needDownload = true;
		} else {
			if (msg.isNotification()) {
				BaseNotification notification = (BaseNotification)msg;
				needDownload = ActionUtils.tryHandleAction(notification.actionKey, notification.actionParam, this);
				if (!needDownload) {
					updateProgressNotification(msg, internalNotificationId, 0L, 0L);
				}
			}

			if (!needDownload) {
				if (msg.isDownloadable()) {
					needDownload = true;
				}
			}
		}

		// The IntentService reuses this worker thread for later intents, so the lowered priority
		// also applies to them.
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

		// The callback receives needDownload and the same notification id used for progress above,
		// and the NetworkState instance is not kept.
		new NetworkState(this, msg, extras, new DownloadCallback(this, needDownload, internalNotificationId), 3000);
	}
}

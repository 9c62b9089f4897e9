/*
 * Shows a foreground notification for a download while it is running, driven by two broadcast
 * receivers registered in onCreate and unregistered in onDestroy. Info broadcasts carry a title
 * and a progress message. The first one builds the notification and puts the service in the
 * foreground; later ones refresh it. A status broadcast of 1 or 2 removes the notification and
 * stops the service. The shared downloading flag decides whether an info broadcast creates or
 * updates.
 */
package com.GarraRix.Mixes;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class DownloadService extends Service {

	private static final int NOTIFICATION_ID_DOWNLOAD = 2;
	private Notification notification;
	private Intent notificationIntent;
	private PendingIntent pi;
	NotificationManager mNotificationManager;
	String ns = NOTIFICATION_SERVICE;
	private String nTitle;
	private String nMessage;
	/**
	 * Set true only by initNotification and reset by cancelNotification, so the first info
	 * broadcast after a cancel builds a fresh notification.
	 */
	private boolean downloading = false;

	public void onCreate() {
		registerReceiver(brDownloadInfo, new IntentFilter(
				"com.SynAnk.MixHub.downloadinfointent"));
		registerReceiver(brDownloadStatus, new IntentFilter(
				"com.SynAnk.MixHub.downloadintent"));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(brDownloadInfo);
		unregisterReceiver(brDownloadStatus);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent is not read; START_STICKY asks the system to recreate the service if it is
		// killed.
		return START_STICKY;
	}

	private void initNotification() {
		mNotificationManager = (NotificationManager) getSystemService(ns);
		notificationIntent = new Intent(this, DownloadManager.class);
		pi = PendingIntent.getActivity(getApplicationContext(), 0,
				notificationIntent, 0);
		notification = new Notification(R.drawable.download_notification,
				"Downloading " + nTitle, 0);
		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		notification.setLatestEventInfo(getApplicationContext(), nTitle,
				nMessage, pi);
		startForeground(NOTIFICATION_ID_DOWNLOAD, notification);

		downloading = true;

	}

	private void updateNotification() {
		notification.setLatestEventInfo(getApplicationContext(), nTitle,
				nMessage, pi);
		// Reusing id 2 replaces the notification posted by startForeground instead of adding
		// another.
		mNotificationManager.notify(NOTIFICATION_ID_DOWNLOAD, notification);
	}

	private void cancelNotification() {
		downloading = false;
		if (mNotificationManager != null) {
			mNotificationManager.cancel(NOTIFICATION_ID_DOWNLOAD);

		}
		stopForeground(true);
		// Ends the service, whose onDestroy then unregisters both receivers.
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private BroadcastReceiver brDownloadInfo = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			nTitle = intent.getStringExtra("title");
			nMessage = intent.getStringExtra("progress");

			if (!downloading)
				initNotification();
			else
				updateNotification();
		}
	};

	private BroadcastReceiver brDownloadStatus = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing status extra defaults to 0, which changes nothing.
			int status = intent.getIntExtra("status", 0);
			switch (status) {
			case 0:

				break;
			case 1:
				cancelNotification();
				break;
			case 2:
				cancelNotification();
				break;
			}
		}
	};
}

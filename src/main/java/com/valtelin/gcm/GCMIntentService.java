package com.valtelin.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.valtelin.AppWindow;
import com.valtelin.R;
import com.valtelin.data.AppNotifications;

public class GCMIntentService extends IntentService {

	/**
	 * IntentService uses this string only to name its worker thread.
	 */
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		
		String extra = "";
		AppNotifications not = new AppNotifications();

		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		// The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver
		String messageType = gcm.getMessageType(intent);

		// Messages without extras are dropped, but the wake lock below is still released.
		if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
			// Only regular GCM messages are handled; other message types are ignored.
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				//Category ID
				extra = extras.getString("cat");
				// A missing cat becomes -1 instead of failing.
				not.catID = Integer.parseInt(extra!= null ? extra :"-1");

				//Remote ID
				extra = extras.getString("id");
				// A missing or non-numeric id makes parseInt throw NumberFormatException; such a
				// message is shown under -1, as a missing cat is.
				try {
					not.remoteID = Integer.parseInt(extra);
				} catch (NumberFormatException e) {
					not.remoteID = -1;
				}

				not.catName = extras.getString("cat_name");
				not.title = extras.getString("msg");
				not.type = extras.getString("type");
				not.group = extras.getString("cat_grp");
				not.collaspse_key = extras.getString("collapse_key");

				showNotification(this, not);
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GCMBroadcastReceiver.completeWakefulIntent(intent);
	}
	
	private void showNotification(Context context, AppNotifications not){
	    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		@SuppressWarnings("deprecation") Notification notification = null;

		try{
			Intent notificationIntent = new Intent(context, AppWindow.class);

			// NEW_TASK is required to start an activity from a service. CLEAR_TASK makes AppWindow
			// start in a fresh task.
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			notificationIntent.putExtra("brkng_news_type",not.type);
			notificationIntent.putExtra("brkng_news_cat",not.catID);

		       // remoteID is the request code, so each report gets its own PendingIntent.
		       // CANCEL_CURRENT replaces an older one for the same report so the new extras apply.
		       PendingIntent intent = PendingIntent.getActivity(GCMIntentService.this, not.remoteID, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

	            NotificationCompat.Builder builder = new NotificationCompat.Builder(GCMIntentService.this)
                   .setSmallIcon(R.drawable.ic_notif).setColor(Color.TRANSPARENT)
                   .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                   .setContentTitle(getString(R.string.app_name))
                   .setStyle(new NotificationCompat.BigTextStyle().bigText(not.title))
                   .setContentText(not.title);

	            builder.setContentIntent(intent);
	            notification = builder.build();
	            // Sound, vibration and lights use the system defaults.
	            notification.defaults |= Notification.DEFAULT_ALL;
       			//Set flag so it is automatically cancelled when the user clicks it in the panel.
	            notification.flags = Notification.FLAG_AUTO_CANCEL;

	            // Send the notification
	            notificationManager.notify(not.remoteID, notification);
		}
	    catch (Exception e){
				Log.i("SNR", "Unexpected error parsing GCM message");
			e.printStackTrace();
	    }
	}
}

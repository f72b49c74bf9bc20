/*
 * Turns incoming Firebase Cloud Messaging data messages into system notifications. When
 * ToggleNotification._showNotification is true, each message's "image" is loaded with Glide, and a
 * notification is then posted with its "title" and "body". Tapping it opens AppWindow with the
 * digits of "post_id" as the "link" extra. onCreate must run before any message arrives, since it
 * prepares the channel and the one builder that every message reuses. The static _postId is shared
 * with PushNotificationModule, which reads it and clears it through set_postId.
 */
package com.valtelin;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class MyService extends FirebaseMessagingService {
    /**
     * Shared with PushNotificationModule: its getType and sendMessage read it, and its emptyPostId
     * clears it.
     */
    public static String _postId;

    /**
     * Despite the name, takes no value and always resets _postId to null, so a later getType
     * answers false.
     */
    public static void set_postId() {
        _postId = null;
    }

    Bitmap image;

    /**
     * Built once in onCreate and reused for every message; each post sets icon, text, title, style
     * and intent again before build(), so no field from an earlier message is carried into the
     * next.
     */
    NotificationCompat.Builder builder;
    /**
     * Stays null below API 26; it is only touched under the same SDK check.
     */
    NotificationChannel channel;
    NotificationManager notificationManager;

    /**
     * Blocking download on the calling thread: decodes the response stream into a Bitmap, and
     * returns null when an IOException occurs or the bytes cannot be decoded.
     */
    public Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new
                    URL(src);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            // Log exception
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The id "01" must match the channel id given to the builder in createNotification. The
     * channel is only constructed here and is registered with the system each time a notification
     * is posted.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel("01", "NEWS_NOTIFICATION", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Channel for all notifications");
        }
    }


    /**
     * PRIORITY_MAX governs how prominent the notification is below Android O; from O on, the
     * channel's IMPORTANCE_HIGH decides instead.
     */
    private void createNotification() {
        builder = new NotificationCompat.Builder(this, "01")
                .setSmallIcon(R.drawable.ic_stat_name)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String TAG = "FCM_TOKEN";
        Log.d(TAG, "started");
        // Channel and builder are created here because onMessageReceived dereferences both without
        // null checks.
        createNotificationChannel();
        createNotification();
        // The token is fetched asynchronously and only logged; on failure the exception is logged
        // and nothing else happens.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG + "_ERROR", "getInstanceId failed", task.getException());
                            return;
                        }

                        String token = task.getResult().getToken();

                        Log.d(TAG, token);
                    }
                });
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("FCM", "From: " + remoteMessage.getData().size());
        if (remoteMessage.getData().size() > 0) {
            Log.d("FCM", "Message data payload: " + remoteMessage.getData());
            // Local, so a message arriving before this one's image has loaded cannot change what
            // its callback below reads.
            final Map<String, String> map = remoteMessage.getData();
            // A message without post_id is taken as one whose post_id has no digits.
            String do_contain_digit = map.get("post_id") != null ? map.get("post_id") : "";
            // Keeps only the digits in order. For example, "p-12a3" gives "123" and so notifId
            // 123, while an absent post_id gives "" and notifId 0.
            String digits = "";
            for (int i = 0; i < do_contain_digit.length(); i++)
                if (Character.isDigit(do_contain_digit.charAt(i)))
                    digits = digits + do_contain_digit.charAt(i);
            final String id = digits;
            // No digits give 0; more than an int holds keep its low 32 bits.
            final int notifId = new BigInteger("0" + id).intValue();
            Log.d("Testing2", id);
            // With notifications switched off through ToggleNotification, the message is only
            // logged and dropped.
            if (ToggleNotification._showNotification) {
                // Read from the same "language" preferences that ToggleNotification.setLanguage
                // writes; here it is only logged.
                String lang = getApplicationContext().getSharedPreferences("language", Context.MODE_PRIVATE).getString("lang", "english");
                Log.d("ASYNC", lang);
                // A one-element array, so the anonymous target below can store the loaded bitmap
                // into a final local.
                final Bitmap[] bitmap = {null};

                // The notification is posted from onResourceReady, or without an image from
                // onLoadFailed when there is none or it fails to load.
                Glide.with(this.getApplicationContext()).asBitmap()
                        .load(map.get("image"))
                        .into(new CustomTarget<Bitmap>() {
                                  @Override
                                  public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                      // On the failure path this is null, so the notification gets
                                      // no large icon or big picture but is still posted.
                                      bitmap[0] = resource;

                                      builder.setLargeIcon(bitmap[0]);
                                      builder.setContentText(map.get("body"));
                                      builder.setContentTitle(map.get("title"));
                                      builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap[0]).bigLargeIcon(bitmap[0]));
                                      // FLAG_UPDATE_CURRENT replaces the extras of an earlier
                                      // intent with the same request code; FLAG_ONE_SHOT lets it
                                      // fire once.
                                      builder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), notifId, new Intent(getApplicationContext(), AppWindow.class).putExtra("link", id).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT));
                                      builder.setPriority(5);

                                      // Fetched again on every post and stored in the field.
                                      notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
                                      Log.d("FCM", "_postId: " + map.get("linkurl"));
                                      Log.d("FCM", "_postId: " + _postId);
                                      // On Android O and later, a notification whose channel is
                                      // not registered is not shown. Registering an existing id
                                      // again keeps that channel's importance.
                                      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                          notificationManager.createNotificationChannel(channel);
                                      // Reusing notifId replaces an earlier notification for the
                                      // same post. Every message whose post_id has no digits
                                      // shares id 0, so each one replaces the last.
                                      notificationManager.notify(notifId, builder.build());

                                  }

                                  @Override
                                  public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                      // Reuses the success path with no bitmap and no transition,
                                      // so the text and tap intent are still posted.
                                      onResourceReady(null, null);
                                  }

                                  // Nothing to release: the bitmap has already been handed to the
                                  // notification.
                                  @Override
                                  public void onLoadCleared(@Nullable Drawable placeholder) {
                                  }
                              }
                        );


            }
        } else {
            Log.d("FCM", ":No Payload");
        }
    }

    public void buildNotification() {
    }

    /**
     * Broadcasts _postId under the extra "type" with the action "notificationTypeUpdate", which is
     * the filter PushNotificationModule registers for.
     */
    private void sendMessage() {
        try {
            Log.d("Service", "message");
            Intent intent = new Intent("notificationTypeUpdate");
            intent.putExtra("type", _postId);
            LocalBroadcastManager.getInstance(MyService.this).sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Service", e.getMessage());
            Log.e("Service", "sendMessage");
        }
    }
}

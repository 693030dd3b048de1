/*
 * Turns incoming GCM messages into status-bar notifications that open StartupActivity when tapped.
 * onMessageReceived URL-decodes the "message" and "imageUrl" extras and passes them to
 * showNotification for senders other than topics. Without an image URL the notification is built
 * at once with expandable text. With one, the text is stored in the message field, a background
 * thread downloads the bitmap and posts it with the text to imageHandler, which builds a
 * big-picture notification. Both paths post under notification id 0, so each new notification
 * replaces the previous one.
 */
package sg.com.brabera.mcdonalds.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import sg.com.brabera.mcdonalds.R;
import sg.com.brabera.mcdonalds.activity.home.StartupActivity;
import sg.com.brabera.mcdonalds.util.AppLog;
import sg.com.brabera.mcdonalds.util.StringUtils;

public class MyGcmListenerService extends GcmListenerService {
	
	/**
	 * Reassigned by whichever path builds the latest notification; it holds no state between
	 * messages.
	 */
	NotificationCompat.Builder notificationBuilder = null;
	/**
	 * Holds the text for the image notification until loadImage hands it to its download.
	 */
	private String message = "";
	
	@Override 
	public void onMessageReceived(String from, Bundle data) {
        
		// Either extra may be absent; a missing message makes the first decode throw, so the catch
		// leaves imageUrl undecoded.
		String message = data.getString("message");
        String imageUrl = data.getString("imageUrl");
        
        try{
        	// Converts the received values back to their original form with escaped characters restored.
        	message = URLDecoder.decode(message, "UTF-8");
            imageUrl = URLDecoder.decode(imageUrl, "UTF-8");
        }catch(Exception e){
        	//Do nothing
        }
        
        AppLog.log(MyGcmListenerService.class, "From: " + from);
        AppLog.log(MyGcmListenerService.class, "Message: " + message);

        // Topic messages are only logged and never produce a notification.
        if (from.startsWith("/topics/")) {
            // message received from some topic.
        } else {         
        	showNotification(message, imageUrl);
        }
    }
	
	private void showNotification(String message, String imageUrl){
		// CLEAR_TOP removes activities above an existing StartupActivity, and FLAG_ONE_SHOT lets
		// this PendingIntent fire only once.
		Intent intent = new Intent(this, StartupActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
				PendingIntent.FLAG_ONE_SHOT);

		Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		/**
		 * If image url is specified, then load the image first and display notification later. 
		 */
		if(!StringUtils.isEmpty(imageUrl)){
			// loadImage reads the field rather than a parameter, so it must be set before the
			// call.
			this.message = message;
			loadImage(imageUrl);
		}
		
		/**
		 * If image url is NOT specified, show notification directly. 
		 */
		else{	
			notificationBuilder = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(getString(R.string.gcm_notification_title))
					.setContentText(message)
					.setAutoCancel(true)
					.setSound(defaultSoundUri)
					.setContentIntent(pendingIntent)
			        .setStyle(new NotificationCompat.BigTextStyle()
			        .bigText(message));
			
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Autocancel removes the notification once the user taps it.
			notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
		}
	}
	
	/******************************************************************************/
	/************************ For image downloading use ***************************/
	/******************************************************************************/
	private void loadImage(String imageUrl){	
		// Copied on the calling thread before the download starts, so the thread keeps this text
		// even if a later message overwrites the field.
		final String text = message;
		Thread thread = new Thread() {
			@Override
			public void run() {
				Bitmap result = null;
				try {
					// A malformed URL throws MalformedURLException, an IOException, so it also
					// ends with a null bitmap and a text-only notification.
					URL url = new URL(imageUrl);
					HttpURLConnection connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod("GET");
					int responseCode = connection.getResponseCode();
					// Only a 200 response gives an image; other codes or an IOException leave it
					// null, so the text is shown alone.
					if (responseCode == HttpURLConnection.HTTP_OK) {
						InputStream inputStream = connection.getInputStream();
						// decodeStream returns null when the bytes are not a decodable image.
						result = BitmapFactory.decodeStream(inputStream);
					}
					connection.disconnect();
				} catch (IOException exception) {
					exception.printStackTrace();
				} 
				// The bitmap travels in obj and the text in the data bundle, so handleMessage gets
				// both from one Message.
				Message message = new Message();
				message.obj = result;
				message.getData().putString("message", text);
				imageHandler.sendMessage(message);
			}
		};
		thread.start();
	}
	
	/**
	 * Created without a Looper argument, so it is bound to the looper of the thread that
	 * constructs the service, and the notification is built there rather than on the download
	 * thread.
	 */
	private Handler imageHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// Null when the response was not 200, the download threw, or decoding failed.
			Bitmap bitmap = (Bitmap) message.obj;
			
			Intent intent = new Intent(getApplicationContext(), StartupActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0 /* Request code */, intent,
					PendingIntent.FLAG_ONE_SHOT);
					 
					Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					
					// The text appears both as the collapsed content and as the summary under the
					// expanded picture.
					notificationBuilder = new NotificationCompat.Builder(getApplicationContext())
							.setContentTitle(getString(R.string.gcm_notification_title))
							.setSmallIcon(R.drawable.ic_launcher)
					        .setContentText(message.getData().getString("message"))
					        .setAutoCancel(true)
					        .setSound(defaultSoundUri)
					        .setContentIntent(pendingIntent)
					        .setStyle(new NotificationCompat.BigPictureStyle()
					        .bigPicture(bitmap)
					        .setSummaryText(message.getData().getString("message")));
					
					
					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());	
		}
	};
}

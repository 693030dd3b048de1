// Stand-in for the support library's NotificationCompat in the short member names the app calls,
// handed on to the platform's Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class NotificationCompat {

	public static class Builder extends Notification.Builder {

		public Builder(Context context) {
			super(context);
		}

		public Builder a(int icon) {
			setSmallIcon(icon);
			return this;
		}

		public Builder a(CharSequence title) {
			setContentTitle(title);
			return this;
		}

		public Builder b(CharSequence text) {
			setContentText(text);
			return this;
		}

		public Builder b(boolean autoCancel) {
			setAutoCancel(autoCancel);
			return this;
		}

		public Builder a(PendingIntent intent) {
			setContentIntent(intent);
			return this;
		}

		@Override
		public Builder setSound(Uri sound) {
			super.setSound(sound);
			return this;
		}

		public Builder setStyle(Style style) {
			setStyle(style.style);
			return this;
		}

		public Notification a() {
			return build();
		}
	}

	public static abstract class Style {
		final Notification.Style style;

		Style(Notification.Style style) {
			this.style = style;
		}
	}

	public static class BigTextStyle extends Style {
		public BigTextStyle() {
			super(new Notification.BigTextStyle());
		}

		public BigTextStyle a(CharSequence text) {
			((Notification.BigTextStyle) style).bigText(text);
			return this;
		}
	}

	public static class BigPictureStyle extends Style {
		public BigPictureStyle() {
			super(new Notification.BigPictureStyle());
		}

		public BigPictureStyle a(Bitmap picture) {
			((Notification.BigPictureStyle) style).bigPicture(picture);
			return this;
		}

		public BigPictureStyle a(CharSequence text) {
			((Notification.BigPictureStyle) style).setSummaryText(text);
			return this;
		}
	}
}

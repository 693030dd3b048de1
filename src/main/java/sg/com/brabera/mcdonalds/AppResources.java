package sg.com.brabera.mcdonalds;

public class AppResources {

	public static class DrawableRes {
		public static final int ic_launcher = R.drawable.ic_launcher;
	}

	public static class StringRes {
		public static final int gcm_notification_title = R.string.gcm_notification_title;
	}
}

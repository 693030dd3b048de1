package sg.com.brabera.mcdonalds.activity.home;

import android.app.Activity;

/**
 * The screen the launcher and each notification open.
 */
public class StartupActivity extends Activity {
}

/*
 * Checks under Robolectric that the launch intent the package manager resolves for this app
 * targets StartupActivity.
 */
package sg.com.brabera.mcdonalds;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sg.com.brabera.mcdonalds.activity.home.StartupActivity;

@RunWith(RobolectricTestRunner.class)
public class StartupActivityTest {

	@Test
	public void launcherOpensStartupActivity() {
		Context context = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage returns null when no launcher activity is declared, so a
		// missing entry fails with an exception rather than an assertion.
		assertEquals(StartupActivity.class.getName(), context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName());
	}
}

/*
 * Starts ACRA crash reporting when the app process starts, configured by the class's
 * @ReportsCrashes annotation.
 */
package ixbevik.spacebubbles;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formUri="http://crashes.example/skrypty/arca/index.php", formKey="")
public class SBubbles extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		// ACRA reads the @ReportsCrashes settings from this Application when it is initialized.
		ACRA.init(this);

	}
}

package com.evberix.ie;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * Reports crashes using ACRA.
 *
 */
@ReportsCrashes(formKey = "YOUR_ACRA_FORM_KEY")
public class MDPApplication extends Application {
	
    @Override
    public void onCreate() {
        // The following line triggers the initialization of ACRA
        ACRA.init(this);
        // This runs after ACRA.init, so failures in the rest of startup get reported.
        super.onCreate();
    }

}

package com.norsalor.azholisticsportclinic;

import android.app.Application;

import com.norsalor.azholisticsportclinic.helper.DatabaseHelper;

/**
 * Keeps the application context for DatabaseHelper.checkStaticDataBase as the app starts.
 */
public class ClinicApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        DatabaseHelper.appContext = getApplicationContext();
    }
}

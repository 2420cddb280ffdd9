/*
 * Application class that starts ACRA crash reporting. Annotations configure ACRA to show a dialog
 * with the given title, text, icon and theme and to send reports by mail. Initializing in
 * attachBaseContext runs before the application's onCreate, so crashes during component setup are
 * reported too.
 */
package ch.velrerio.expomelfapp.application;

import android.content.Context;

import ch.velrerio.expomelfapp.R;

import dagger.hilt.android.HiltAndroidApp;

import org.acra.ACRA;
import org.acra.BuildConfig;
import org.acra.annotation.AcraCore;
import org.acra.annotation.AcraDialog;
import org.acra.annotation.AcraMailSender;

@AcraCore(buildConfigClass = BuildConfig.class)
@AcraMailSender(mailTo = "crash.reports@company.example")
@AcraDialog(
        resTitle = R.string.crash_dialog_title,
        resText = R.string.crash_dialog_text,
        resIcon = R.drawable.faw,
        resTheme = R.style.AppAlertDialog
)
@HiltAndroidApp
public class ExpomELFApplication extends Hilt_ExpomELFApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        ACRA.init(this);
    }
}

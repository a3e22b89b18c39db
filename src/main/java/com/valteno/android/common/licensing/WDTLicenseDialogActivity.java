/*
 * Shows a non-cancelable license dialog chosen by an int extra: 0 gives the unlicensed prompt with
 * buy and quit buttons, 1 gives an error message with an OK button. onCreate reads the id, and for
 * 1 also the message, before calling showDialog, because onCreateDialog builds the error dialog
 * from m_errorMessage. Every button finishes the activity, and back presses are swallowed, so the
 * user leaves only through a button.
 */
package com.valteno.android.common.licensing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valteno.android.common.R;
import com.valteno.android.common.application.WDTBaseApplication;

import unnamed.AppConfig;
import unnamed.ResourceUtils;

public class WDTLicenseDialogActivity extends Activity {

    private Dialog m_dialog = null;
    /**
     * Filled only for dialog 1, from the intent extra.
     */
    private String m_errorMessage = "";

    public WDTLicenseDialogActivity() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String prefix = WDTBaseApplication.getInstance().getPackageName();
        // A missing extra falls back to 0, the unlicensed dialog.
        int dialogId = getIntent().getIntExtra(prefix + ".licenseDialogId", 0);

        // 1 = licensing error dialog
        if (dialogId == 1) {
            // Has to happen before showDialog because onCreateDialog reads this field.
            m_errorMessage = getIntent().getStringExtra(prefix + ".licenseDialogErrMsg");
        }

        // showDialog makes the activity call onCreateDialog for this id and then show the result.
        showDialog(dialogId);
    }

    @Override
    protected Dialog onCreateDialog(int dialogId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // Not cancelable, so touching outside the dialog or pressing back does not dismiss it.
        builder.setCancelable(false);

        switch (dialogId) {
            // Unlicensed
            case 0: {
                // The app display name from AppConfig is substituted into the body format string.
                String dialogBody = String.format(ResourceUtils.getString(R.string.unlicensedDialogBody),
                        AppConfig.getInstance().getStringConfig("appDisplayName"));

                builder.setTitle(R.string.unlicensedDialogTitle);
                builder.setMessage(dialogBody);

                builder.setPositiveButton(R.string.unlicensedBuyButton, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the store page for this app's own package name, then closes the
                        // dialog activity.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));

                        finish();
                    }
                });

                builder.setNegativeButton(R.string.unlicensedQuitButton, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

                break;
            }

            // Licensing error
            case 1: {
                builder.setTitle(R.string.licensingErrorTitle);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setMessage(m_errorMessage);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

                break;
            }

            default:
                break;
        }

        // Kept in a field so onDestroy can dismiss it along with the activity.
        m_dialog = builder.create();

        return m_dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        m_dialog.dismiss();

        m_dialog = null;
    }

    /**
     * Empty on purpose, so the back key does nothing here.
     */
    @Override
    public void onBackPressed() {
    }
}

/*
 * Checks whether this app holds notification listener access. If it does not, a dialog explains
 * why access is needed and can open the system listener settings.
 */
package com.calnonix.multiaccount;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.welvoria.securespaceaccount.R;

import java.util.Set;

public class NotificationManager {

    public static void enableNotification(Context c) {
        // On API 17 and lower nothing happens; nothing happens either when the enabled set is
        // null.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Set<String> enabledListenerPackages = NotificationManagerCompat.getEnabledListenerPackages(c);
            if (enabledListenerPackages != null) {
                // The dialog only appears when this app's own package is not already in the
                // enabled listener set.
                if (!enabledListenerPackages.contains(c.getPackageName())) {
                    showDialog(c);
                }

            }
        }

    }

    /**
     * The same context both shows the dialog and starts the settings activity, so it should be an
     * Activity; the negative button has no listener and only closes the dialog.
     */
    private static void showDialog(final Context c) {
        new AlertDialog.Builder(c)
                .setTitle(c.getString(R.string.notif_access))
                .setMessage(c.getString(R.string.notif_msg))
                .setPositiveButton(c.getString(R.string.enable), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The toast stays up while the settings screen opens and tells the user
                        // which entry to pick there.
                        Toast.makeText(c, c.getString(R.string.select_app), Toast.LENGTH_LONG).show();
                        c.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }
}

/*
 * Builds a two-button dialog naming the new version from the Context given at construction, which
 * must be able to show a dialog. The positive button opens the store listing through a market:
 * link built from the package name, and the negative button only dismisses the dialog.
 */
package org.egret.android_template;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import pelmedex.peldelia.com.R;

/**
 * Tells the user a new app version is out and leads to its store page.
 */
public class UpdateManager {

    private Context context;

    public UpdateManager(Context context) {
        this.context = context;
    }

    /**
     * version fills the placeholder in update_message through getString's format arguments.
     */
    public void showNoticeDialog(String version) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.update_title)
                .setMessage(context.getString(R.string.update_message, version))
                .setPositiveButton(R.string.update_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package name ties the market: link to this app's own listing,
                        // whichever app the code runs in.
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNegativeButton(R.string.update_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}

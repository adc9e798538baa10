package com.peldelia.gamelunesdk.debug;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A dialog showing only a progress spinner, on the peldelia_dialog style.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, ResourceUtils.getStyleId(context, "peldelia_dialog"));
        setContentView(new ProgressBar(context));
    }
}

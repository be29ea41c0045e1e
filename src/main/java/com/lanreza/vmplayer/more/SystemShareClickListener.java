/*
 * Handles the dialog's shareMore button: it dismisses the dialog if there is one and calls
 * trackAndShare with "system", leaving shareChannel unchanged. For the app source that platform is
 * routed to shareToSystem.
 */
package com.lanreza.vmplayer.more;

import android.app.Dialog;
import android.view.View;

class SystemShareClickListener implements View.OnClickListener{

    final ShareHelper shareHelper;

    final Dialog dialog;

    final String dialogTitle;

    SystemShareClickListener(ShareHelper shareHelper, Dialog dialog, String dialogTitle){
        this.shareHelper = shareHelper;
        this.dialog = dialog;
        this.dialogTitle = dialogTitle;
    }

    @Override
    public void onClick(View view) {
        if(dialog != null) dialog.dismiss();
        shareHelper.trackAndShare("system", dialogTitle);
    }

}

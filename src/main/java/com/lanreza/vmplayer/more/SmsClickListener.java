/*
 * Handles the share dialog's SMS button: it dismisses the dialog if there is one, then sets the
 * helper's shareChannel to 3, which shareToChannel maps to an SMS share, before calling
 * trackAndShare("SMS").
 */
package com.lanreza.vmplayer.more;

import android.app.Dialog;
import android.view.View;

class SmsClickListener implements View.OnClickListener{

    final ShareHelper shareHelper;

    final Dialog dialog;

    final String dialogTitle;

    SmsClickListener(ShareHelper shareHelper, Dialog dialog, String dialogTitle){
        this.shareHelper = shareHelper;
        this.dialog = dialog;
        this.dialogTitle = dialogTitle;
    }

    @Override
    public void onClick(View view) {
        if(dialog != null) dialog.dismiss();
        shareHelper.shareChannel = 3;
        shareHelper.trackAndShare("SMS", dialogTitle);
    }

}

/*
 * Handles the share dialog's Twitter button: it dismisses the dialog if there is one, then sets
 * the helper's shareChannel to 4, which shareToChannel maps to Twitter, before calling
 * trackAndShare("Twitter").
 */
package com.lanreza.vmplayer.more;

import android.app.Dialog;
import android.view.View;

class TwitterClickListener implements View.OnClickListener{

    final ShareHelper shareHelper;

    final Dialog dialog;

    final String dialogTitle;

    TwitterClickListener(ShareHelper shareHelper, Dialog dialog, String dialogTitle){
        this.shareHelper = shareHelper;
        this.dialog = dialog;
        this.dialogTitle = dialogTitle;
    }

    @Override
    public void onClick(View view) {
        if(dialog != null) dialog.dismiss();
        shareHelper.shareChannel = 4;
        shareHelper.trackAndShare("Twitter", dialogTitle);
    }

}

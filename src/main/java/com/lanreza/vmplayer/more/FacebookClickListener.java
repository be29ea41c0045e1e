/*
 * Handles the share dialog's Facebook button: it dismisses the dialog if there is one and sets the
 * helper's shareChannel to 2. That is done before trackAndShare("Facebook"), because that call can
 * reach shareToChannel directly.
 */
package com.lanreza.vmplayer.more;

import android.app.Dialog;
import android.view.View;

class FacebookClickListener implements View.OnClickListener{
    final ShareHelper shareHelper;

    final Dialog dialog;

    final String dialogTitle;

    FacebookClickListener(ShareHelper shareHelper, Dialog dialog, String dialogTitle){
        this.shareHelper = shareHelper;
        this.dialog = dialog;
        this.dialogTitle = dialogTitle;
    }

    @Override
    public void onClick(View view) {
        if(dialog != null) dialog.dismiss();
        shareHelper.shareChannel = 2;
        shareHelper.trackAndShare("Facebook", dialogTitle);
    }

}

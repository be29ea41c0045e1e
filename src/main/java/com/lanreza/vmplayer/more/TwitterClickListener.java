package com.lanreza.vmplayer.more;

import android.app.Dialog;
import android.view.View;

/**
 * Closes the dialog, then sets channel 4 before trackAndShare, because shareToChannel reads
 * shareChannel.
 */
class TwitterClickListener implements View.OnClickListener{

    final ShareHelper shareHelper;

    final Dialog dialog;

    final String shareText;

    TwitterClickListener(ShareHelper shareHelper, Dialog dialog, String shareText){
        this.shareHelper = shareHelper;
        this.dialog = dialog;
        this.shareText = shareText;
    }

    @Override
    public void onClick(View view) {
        if(dialog != null) dialog.dismiss();
        shareHelper.shareChannel = 4;
        shareHelper.trackAndShare("Twitter", shareText);
    }

}

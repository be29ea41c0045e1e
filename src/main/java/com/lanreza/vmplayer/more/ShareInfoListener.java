/*
 * Handles a ShareInfoRequest result, which arrives on the main thread, and uses the ProgressDialog
 * both to end the wait and as the Context for the toast. On success it reads data.url from the
 * JSON body into shareHelper.shareUrl, then calls ShareHelper's system or channel share, depending
 * on platform.
 */
package com.lanreza.vmplayer.more;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.lanreza.vmplayer.net.ShareInfoRequest;

import org.json.JSONObject;

/**
 * Closes the spinner, then shares the link from the backend's answer; a failed request or an
 * answer without status 1 and a url shows "Share fail".
 */
class ShareInfoListener implements ShareInfoRequest.Callback {

    final ShareHelper shareHelper;

    final ProgressDialog dialog;

    final String platform;

    ShareInfoListener(ShareHelper shareHelper, ProgressDialog dialog, String platform) {
        this.shareHelper = shareHelper;
        this.dialog = dialog;
        this.platform = platform;
    }

    @Override
    public void onSuccess(int code, String body) {
        dialog.dismiss();
        try {
            JSONObject json = new JSONObject(body);
            if (json.getInt("status") == 1) {
                // Assigned before either share method is called.
                shareHelper.shareUrl = json.getJSONObject("data").getString("url");
                // Any other platform value, null included, goes to shareToChannel.
                if ("system".equals(platform))
                    shareHelper.shareToSystem();
                else
                    shareHelper.shareToChannel();
                // Returning skips the failure toast; a parse error or a missing key falls through
                // to it.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Toast.makeText(dialog.getContext(), "Share fail", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFailure(int code, Exception error) {
        dialog.dismiss();
        Toast.makeText(dialog.getContext(), "Share fail", Toast.LENGTH_SHORT).show();
    }
}

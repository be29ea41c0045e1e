/*
 * Shows a share dialog and sends a link to WhatsApp, Facebook, SMS, Twitter or the system share
 * sheet. Each dialog button's listener dismisses the dialog, sets shareChannel (1 WhatsApp, 2
 * Facebook, 3 SMS, 4 Twitter; the system button leaves it alone) and calls trackAndShare.
 * trackAndShare logs the share; for the app source it shares at once, and for any other source it
 * first sends a ShareInfoRequest whose ShareInfoListener gets the progress dialog and platform.
 * shareChannel and shareUrl are mutable state shared by the listeners, that request path and the
 * share methods, while sourceType picks the message text.
 */
package com.lanreza.vmplayer.more;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.lanreza.vmplayer.R;
import com.lanreza.vmplayer.net.ShareInfoRequest;
import com.lanreza.vmplayer.util.Analytics;
import com.lanreza.vmplayer.util.AppConfig;

import java.net.URLEncoder;
import java.util.Date;

public class ShareHelper {
    /**
     * sourceType is a plain string compared against each constant's toString(), which for an enum
     * is its name, so the string "app" matches app.
     */
    public enum ShareSource {
        site,
        online,
        app,
        zapya,
        fullmovie,
        music,
        tvshow
    }

    private final String downloadUrl = "http://www.share-download.example/download?p=Mg";
    private final String mobileDownloadUrl = "http://m.share-download.example/download?p=Mg";
    /**
     * These are the web fallbacks used when the matching app is missing; the share text is
     * appended directly after the trailing '='.
     */
    private static String facebookShareUrl = "https://www.facebook.com/sharer/sharer.php?u=";
    private static String twitterShareUrl = "https://mobile.twitter.com/compose/tweet?status=";

    /**
     * appShareText is put before WhatsApp and SMS links, and appShareMessage is used for the app
     * source. videoShareFormat takes a plural noun such as "movies" in its %s, and
     * liveTvShareMessage is used for the online source.
     */
    private static String appShareText = "The best video and music player!";
    private static String appShareMessage = "Hi, I am watching videos in VM Player -- the best video and music player. You must download one!";
    private static String videoShareFormat = "The top video downloader, Vidmate! Highly recommend! Click to get your favorite %s!";
    private static String liveTvShareMessage = "Great, Vidmate! Many live TVs! Highly recommend! Click to watch your favorite live TVs!";

    private Context context;
    private String videoKey;
    /**
     * Set by the button listeners before trackAndShare runs; -1 or any value outside 1 to 4 makes
     * shareToChannel do nothing.
     */
    int shareChannel = -1;
    /**
     * Package-private, so code in this package can read or replace it; shareToChannel writes its
     * ref tag back into this field.
     */
    String shareUrl;
    private String sourceType;

    /**
     * Sent to the server only for the site source, as the title, duration, size and image
     * parameters.
     */
    private String videoTitle, thumbnailUrl, videoDuration, videoSize;

    /**
     * sourceType must be non-null, because equals is called on it; only the ShareSource names
     * select a message or a branch.
     */
    public ShareHelper(Context context, String sourceType) {
        this.shareUrl = mobileDownloadUrl;
        this.context = context;
        this.sourceType = sourceType;

        resetShareUrl();
    }

    private void resetShareUrl() {
        shareUrl = mobileDownloadUrl;
    }

    /**
     * Builds a new dialog on each call and wires its five buttons to listeners. Each listener
     * holds this helper, the dialog so it can dismiss it, and dialogTitle, which analytics reports
     * as "from".
     */
    public void showShareDialog(final String dialogTitle) {
        final Dialog dialog = new Dialog(context, R.style.message_dialog);
        dialog.setContentView(R.layout.share_dialog);

        dialog.findViewById(R.id.shareWhatsapp).setOnClickListener(new WhatsAppClickListener( this, dialog, dialogTitle));
        dialog.findViewById(R.id.shareFacebook).setOnClickListener(new FacebookClickListener( this, dialog, dialogTitle));
        dialog.findViewById(R.id.shareShortMsg).setOnClickListener(new SmsClickListener( this, dialog, dialogTitle));
        dialog.findViewById(R.id.shareTwitter).setOnClickListener(new TwitterClickListener( this, dialog, dialogTitle));
        dialog.findViewById(R.id.shareMore).setOnClickListener(new SystemShareClickListener( this, dialog, dialogTitle));

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Example routes: "app" with "system" goes to shareToSystem, "app" with "Twitter" goes to
     * shareToChannel, and "music" with any platform goes to fetchShareInfo.
     */
    void trackAndShare(String platform, String dialogTitle) {
        AppConfig.setConfig("share_mark", "OK");

        // Only site shares put the video key into the event, under "url".
        if (sourceType.equals(ShareSource.site.toString()))
            Analytics.getInstance().track("share", "type", sourceType, "Platform", platform, "from", dialogTitle, "url", videoKey);
        else
            Analytics.getInstance().track("share", "type", sourceType, "Platform", platform, "from", dialogTitle);

        if (sourceType.equals(ShareSource.app.toString())) {
            if ("system".equals(platform))
                shareToSystem();
            else
                shareToChannel();
        }
        else
            fetchShareInfo(platform);
    }

    /**
     * Shows a cancelable spinner, then sends a "share_link" request. Its parameters are added
     * after prepare and before execute, and the spinner and platform go to the ShareInfoListener.
     */
    private void fetchShareInfo(String platform) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Getting share info, Please wait...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.show();

        ShareInfoRequest request = new ShareInfoRequest();
        request.prepare("share_link", 0, new ShareInfoListener( this, progressDialog, platform));
        request.params.put("type", sourceType);
        request.params.put("skey", videoKey);

        if (ShareSource.site.toString().equals(sourceType)) { //for official site
            request.params.put("title", videoTitle);
            request.params.put("duration", videoDuration);
            request.params.put("size", videoSize);
            request.params.put("image", thumbnailUrl);
        }
        request.execute();
    }

    /**
     * Example for Facebook with the app source: the field becomes the mobile link plus
     * "&ref=fb&time=" and the current epoch milliseconds. SMS gets a trailing space after the
     * link.
     */
    final void shareToChannel() {
        switch (shareChannel) {
            case 1: //whatsapp
                shareUrl = shareUrl + "&ref=wa";
                shareToWhatsApp(context, shareUrl);
                break;
            case 2: //facebook
                shareUrl = shareUrl + "&ref=fb";
                if (sourceType.equals(ShareSource.app.toString())) shareUrl += "&time=" + (new Date()).getTime();
                shareToFacebook(context, shareUrl);
                break;
            case 3: //sms
                shareUrl = shareUrl + "&ref=ms";
                shareToSms(context, shareUrl+" ");
                break;
            case 4: //twitter
                shareUrl = shareUrl + "&ref=tw";
                shareToTwitter(context, shareUrl);
                break;
        }
    }

    /**
     * If the app is installed, plain text goes straight to its package through a chooser;
     * otherwise ShareWebviewActivity opens the web sharer. In that case a link ending in
     * "?p=1&ref=fb" is encoded to end in "%3Fp%3D1%26ref%3Dfb".
     */
    private void shareToFacebook(Context context, String shareUrl) {
        boolean isFaceBookInstalled = isPackageInstalled(context, "com.facebook.katana");
        if (isFaceBookInstalled) {
            try {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.setPackage("com.facebook.katana");
                share.putExtra(Intent.EXTRA_TEXT, shareUrl);
                context.startActivity(Intent.createChooser(share, "Share to Facebook"));
            } catch (Exception ex) {
                Toast.makeText(context, "Share fail", Toast.LENGTH_SHORT).show();
                ex.printStackTrace();
            }

            Analytics.getInstance().track("share_facebook", "type", "app");
        }
        else {
            String fbSendUrl = facebookShareUrl + URLEncoder.encode(shareUrl);
            Intent intent = new Intent(context, ShareWebviewActivity.class);
            intent.putExtra("url", fbSendUrl);
            context.startActivity(intent);

            Analytics.getInstance().track("share_facebook", "type", "webview");
        }
    }

    /**
     * The message depends on sourceType: for example "fullmovie" fills videoShareFormat with
     * "movies", and a source with no branch, such as "zapya", leaves it empty. The installed app
     * gets message, space and raw link, while the web route appends message and encoded link to
     * the compose URL.
     */
    private void shareToTwitter(Context context, String shareUrl) {
        String message = "";
        if(sourceType.equals(ShareSource.app.toString())) message = this.appShareMessage;
        else if(sourceType.equals(ShareSource.fullmovie.toString())) message = String.format(videoShareFormat,"movies");
        else if(sourceType.equals(ShareSource.music.toString())) message = String.format(videoShareFormat,"songs");
        else if(sourceType.equals(ShareSource.tvshow.toString())) message = String.format(videoShareFormat,"TV shows");
        else if(sourceType.equals(ShareSource.site.toString())) message = String.format(videoShareFormat,"videos");
        else if(sourceType.equals(ShareSource.online.toString())) message = this.liveTvShareMessage;

        boolean isTwitterInstalled = isPackageInstalled(context, "com.twitter.android");
        if (isTwitterInstalled) {
            try {
                String twitter_sub = message+" "+shareUrl;
                Intent tweet = new Intent(Intent.ACTION_SEND);
                tweet.setType("text/plain");
                tweet.setPackage("com.twitter.android");
                tweet.putExtra(Intent.EXTRA_TEXT, twitter_sub);
                context.startActivity(Intent.createChooser(tweet, "Share to Twitter"));
            } catch (Exception ex) {
                Toast.makeText(context, "Share fail", Toast.LENGTH_SHORT).show();
                ex.printStackTrace();
            }
            Analytics.getInstance().track("share_twitter", "type", "app");
        }
        else {
            String twitter_sub = message+" "+URLEncoder.encode(shareUrl);
            String twitterSendUrl = twitterShareUrl+twitter_sub;
            Intent intent = new Intent(context, ShareWebviewActivity.class);
            intent.putExtra("url", twitterSendUrl);
            context.startActivity(intent);

            Analytics.getInstance().track("share_twitter", "type", "webview");
        }
    }

    /**
     * Shares only through the installed app, with appShareText, a space and the link; without the
     * app the user gets a toast and a "fail" event.
     */
    private void shareToWhatsApp(Context context, String shareUrl) {
        boolean isWhatsAppInstalled = isPackageInstalled(context, "com.whatsapp");
        if (isWhatsAppInstalled) {
            try {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.setPackage("com.whatsapp");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, this.appShareText +" "+ shareUrl);
                context.startActivity(Intent.createChooser(sharingIntent, "Share to WhatsApp"));
            }
            catch (Exception e) {
                Toast.makeText(context, "Share fail", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

            Analytics.getInstance().track("share_whatsapp", "type", "success");
        }
        else {
            Toast.makeText(context, "Sorry, you have not installed this WhatsApp", Toast.LENGTH_SHORT).show();

            Analytics.getInstance().track("share_whatsapp", "type", "fail");
        }
    }

    /**
     * Opens the SMS composer with no recipient; the text goes in the "sms_body" extra.
     */
    private void shareToSms(Context context, String shareUrl) {
        Uri uri = Uri.parse("smsto:");
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO,uri);
        sendIntent.putExtra("sms_body", this.appShareText +" "+ shareUrl);
        context.startActivity(sendIntent);
    }

    /**
     * Uses the same message choice as shareToTwitter, joined with a space to shareUrl as it is,
     * with no ref tag. The result is offered through a chooser to any app that takes plain text.
     */
    final void shareToSystem(){
        String message = "";
        if(sourceType.equals(ShareSource.app.toString())) message = this.appShareMessage;
        else if(sourceType.equals(ShareSource.fullmovie.toString())) message = String.format(videoShareFormat,"movies");
        else if(sourceType.equals(ShareSource.music.toString())) message = String.format(videoShareFormat,"songs");
        else if(sourceType.equals(ShareSource.tvshow.toString())) message = String.format(videoShareFormat,"TV shows");
        else if(sourceType.equals(ShareSource.site.toString())) message = String.format(videoShareFormat,"videos");
        else if(sourceType.equals(ShareSource.online.toString())) message = this.liveTvShareMessage;

        String shareMessage = message+" "+shareUrl;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, shareMessage);
        context.startActivity(Intent.createChooser(share,"Choose to share"));
    }

    /**
     * Returns true only when the package manager finds application info for the name. A null or
     * empty name gives false, and so does any exception, such as the not-found error for an absent
     * package.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        if (packageName == null || "".equals(packageName)) {
            return false;
        }

        boolean result = false;
        try {
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            result = true;
        } catch (final Exception e) {
        }
        return result;
    }

}

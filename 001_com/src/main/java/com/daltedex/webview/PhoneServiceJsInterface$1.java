/*
 * Runs one save-image request: it fetches the bytes at imageUrl, decodes them into a Bitmap, names
 * the file after the last URL path segment and writes it into the web search image folder, then
 * broadcasts a media scan for it. Each outcome is reported on the activity's UI thread by a toast
 * and, when a callback name was given, a JavaScript call into the owner's WebView with true or
 * false. Any exception thrown along the way, including a null download, lands in the failure
 * branch.
 */
package com.daltedex.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.daltedex.common.utils.NetworkLocalImageUtil;
import com.daltedex.utils.SDCardUtil;

import java.io.File;
import java.io.IOException;

/**
 * Downloads an image, saves it to the web search image folder and reports
 * the result to the page through the given JavaScript callback.
 */
final class PhoneServiceJsInterface$1 implements Runnable
{

    /**
     * Captured inputs: the image address, the page function to call back, and the bridge whose
     * host and WebView are used.
     */
    final String imageUrl;
    final String callbackName;
    final PhoneServiceJsInterface owner;

    PhoneServiceJsInterface$1(PhoneServiceJsInterface owner, String imageUrl, String callbackName)
    {
        this.owner = owner;
        this.imageUrl = imageUrl;
        this.callbackName = callbackName;
    }

    @Override
    public void run()
    {
        try
        {
            Bitmap bitmap;
            byte data[];
            data = NetworkLocalImageUtil.getImageFromNetwork(imageUrl);
            // If the download returns null, data.length throws and the catch reports failure.
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            String fileName;
            String names[] = imageUrl.split("/");
            fileName = names[names.length - 1];

            File tempfile = new File(SDCardUtil.getCustomDir("web_search_images"), fileName);
            File imageDir = tempfile.getParentFile();
            File canonicalParent = tempfile.getCanonicalFile().getParentFile();
            // The canonical parent must equal the image folder; a name such as '..' or '.'
            // resolves elsewhere and goes to the failure branch.
            if(imageDir == null || canonicalParent == null || !canonicalParent.equals(imageDir.getCanonicalFile()))
            {
                throw new IOException("Invalid image file name: " + fileName);
            }
            NetworkLocalImageUtil.saveFile(bitmap, tempfile);
            Uri uri = Uri.fromFile(tempfile);
            // Asks the media scanner to index the new file.
            Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri);
            owner.host.getActivity().sendBroadcast(intent);
            owner.host.getActivity().runOnUiThread(new Runnable(){

                @Override
                public void run()
                {
                    // getIdentifier looks the string up by name in the given package and yields 0
                    // when it is absent.
                    int id = owner.host.getActivity().getResources().getIdentifier("jssdk_save_image_success", "string", "com.daltedex.smartdialer");
                    owner.showToast(id, 0);
                    if(!TextUtils.isEmpty(callbackName))
                    {
                        // For callback 'onSaved' this loads 'javascript:onSaved(true)'.
                        owner.webView.loadUrl(String.format("javascript:%s(true)", new Object[] {
                            callbackName
                        }));
                    }
                }
            });
        }
        catch(Exception e)
        {
            owner.host.getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run()
                {
                    int failText = owner.host.getActivity().getResources().getIdentifier("jssdk_save_image_failure", "string", "com.daltedex.smartdialer");
                    owner.showToast(failText, 0);
                    if(!TextUtils.isEmpty(callbackName))
                    {
                        owner.webView.loadUrl(String.format("javascript:%s(false)", new Object[] {
                            callbackName
                        }));
                    }
                }
            });
        }
    }
}

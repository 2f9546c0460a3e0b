/*
 * Supplies the presentation rules result as XML. Stored entries are joined inside one Rules root
 * element. checkData accepts the result only if PresentConfigParser parses that text to a non-null
 * value without throwing. The default comes from an external file whose path the native app info
 * reports, or else from the packaged tp_promo.xml asset. On a read error, it falls back to an
 * empty Rules document.
 */
package com.daltedex.noah.presentation.ararat;

import android.os.RemoteException;
import android.text.TextUtils;

import com.daltedex.noah.ararat.DataResult;
import com.daltedex.presentation.sdk.utils.FileUtil;
import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.config.PresentConfigParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public class PresentationDataResult extends DataResult {

    private static final String PRESENT_FILE_NAME = "tp_promo.xml";

    public PresentationDataResult() {
        super(PresentationAraratData.PRESENT_DATANAME);
    }

    @Override
    protected boolean checkData() {
        try {
            // An IOException or XmlPullParserException counts as invalid data, the same as a null
            // parse result.
            if (new PresentConfigParser().parseString(getCurrentResult()) != null) {
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected boolean checkFormat() {
        return true;
    }

    @Override
    protected String getCurrentResult() {
        // Each entry goes on its own line between the opening and closing Rules tags; with no
        // entries, the text equals the empty default returned below.
        StringBuilder sb = new StringBuilder();
        sb.append("<Rules>\n");
        for (String s : mResult) {
            sb.append(s);
            sb.append('\n');
        }
        sb.append("</Rules>");
        return sb.toString();
    }

    @Override
    protected String getDefaultResult() {
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            String filepath = null;
            try {
                filepath =
                        PresentationSystem.getInstance().getNativeAppInfo().getLocalConfigPath();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            File outFile = null;
            // A RemoteException or an empty path falls through to the packaged asset.
            if (!TextUtils.isEmpty(filepath)) {
                outFile = new File(filepath);
            }
            if (outFile != null && outFile.exists()) {
                is = new FileInputStream(outFile);
            } else {
                is = PresentationSystem.getInstance().getContext().getAssets().open(
                        PRESENT_FILE_NAME);
            }
            baos = new ByteArrayOutputStream();

            FileUtil.copy(is, baos);
            return baos.toString("utf-8");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The same text getCurrentResult builds from an empty list, so a failed read yields an
        // empty rule set.
        return "<Rules>\n</Rules>";
    }

}

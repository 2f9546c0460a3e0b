/*
 * Supplies the configuration result for the "PresentationConf" data item. Its default is read from
 * the first source that exists: a path reported by the native app info, then a tp_config file in
 * the app's files directory, then the packaged tp_config asset. If reading fails with an
 * IOException, the embedded JSON constant is returned instead. The current result is the first
 * entry of the inherited result list.
 */
package com.daltedex.noah.presentation.ararat;

import android.os.RemoteException;
import android.text.TextUtils;

import com.daltedex.noah.ararat.DataResult;
import com.daltedex.presentation.sdk.utils.FileUtil;
import com.daltedex.presentation.service.PresentationSystem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PresentationConfResult extends DataResult {

    private static final String CONF_FILE_NAME = "tp_config";

    private static final String tag = "PresentationConfResult";

    /**
     * Fallback JSON, returned only when reading from every file source has failed.
     */
    private static final String PRESENTATION_CONF =
            "{\"config\":{\"update_interval\":3600,\"enable\":1,"
                    + "\"module_name\":\"notification_center\",\"conf_version\":1,"
                    + "\"connection\":\"Any\",\"domain_name\":{\"name\": \"domain_name\","
                    + "\"value\":\"http://api.service.example\","
                    + "\"assign\":0}},\"urlpack\":{\"locale\":"
                    + "{\"enable\":1,\"value\":\"zh-cn\",\"name\":"
                    + "\"locale\",\"assign\":1},\"data_name\":{\"enable\":1,\"value\":"
                    + "\"Presentation\",\"name\":\"data_name\","
                    + "\"assign\":0}}}";

    public PresentationConfResult() {
        super(PresentationConfAraratData.PRESENT_CONF_DATANAME);
    }

    @Override
    protected boolean checkData() {
        return false;
    }

    @Override
    protected boolean checkFormat() {
        return false;
    }

    @Override
    protected String getDefaultResult() {
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
            String filepath = null;
            // A RemoteException leaves the path null, so the external file is skipped.
            try {
                filepath = PresentationSystem.getInstance().getNativeAppInfo().getTPConfigPath();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            File outFile = null;
            if (!TextUtils.isEmpty(filepath)) {
                outFile = new File(filepath);
            }
            File filesDir = PresentationSystem.getInstance().getContext().getFilesDir();
            File presentFile = new File(filesDir, CONF_FILE_NAME);
            // Checked in order: the external path wins over the files-directory copy, which wins
            // over the asset.
            if (outFile != null && outFile.exists()) {
                is = new FileInputStream(outFile);
            }else if (presentFile.exists()) {
                is = new FileInputStream(presentFile); // 第一次释放的时候不存在
            } else {
                is = PresentationSystem.getInstance().getContext().getAssets().open(CONF_FILE_NAME);
            }
            baos = new ByteArrayOutputStream();

            FileUtil.copy(is, baos);
            // Returning here still runs the finally block, so the stream is closed on success as
            // well as on failure.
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
        // Reached only after an IOException, for example when the asset cannot be opened either.
        return PRESENTATION_CONF;
    }

    @Override
    protected String getCurrentResult() {
        // Requires at least one stored entry; on an empty list, get(0) throws.
        return mResult.get(0);
    }
}

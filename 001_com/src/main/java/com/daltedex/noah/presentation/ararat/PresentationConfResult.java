/*
 * Supplies the default JSON configuration for the Presentation data source. The default is read
 * from the first source that exists: a path reported by the native app info, then a file in the
 * app's files directory, then a bundled asset. If reading throws an IOException, a built-in JSON
 * string is returned instead. The current result is the first stored fragment.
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

	private static final String tag = "PresentationConfResult";
	private static final String CONF_FILE_NAME = "tp_config";
	/**
	 * Fallback configuration, returned only when reading the chosen source throws IOException.
	 */
	private static final String PRESENTATION_CONF = "{\"config\":{\"update_interval\":3600,\"enable\":1,"
            + "\"module_name\":\"notification_center\",\"conf_version\":1,\"connection\":\"Any\""
            + ",\"domain_name\":{\"name\": \"domain_name\",\"value\":\"http://push.server.example\","
            + "\"assign\":0}},\"urlpack\":{\"locale\":{\"enable\":1,\"value\":\"zh-cn\",\"name\":\"locale\","
            + "\"assign\":1},\"data_name\":{\"enable\":1,\"value\":\"Presentation\",\"name\":\"data_name\","
            + "\"assign\":0}}}";

	public PresentationConfResult() {
		super(PresentationAraratData.PRESENT_DATANAME);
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
		InputStream inputStream = null;
		try {
			String configPath = null;
			// A RemoteException is only logged, so configPath stays null and the files-dir copy or
			// the asset is used.
			try {
				configPath = PresentationSystem.getInstance()
						.getNativeAppInfo().getTPConfigPath();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			File configFile = null;
			if (!TextUtils.isEmpty(configPath)) {
				configFile = new File(configPath);
			}
			File dir = PresentationSystem.getInstance().getContext()
					.getFilesDir();
			File file = new File(dir, CONF_FILE_NAME);
			// If neither file exists, the bundled asset is opened, and a missing asset throws
			// IOException, which yields the built-in JSON.
			if (configFile != null && configFile.exists()) {
				inputStream = new FileInputStream(configFile);
			} else if (file.exists()) {
				inputStream = new FileInputStream(file);
			} else {
				inputStream = PresentationSystem.getInstance().getContext()
						.getAssets().open(CONF_FILE_NAME);
			}
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			FileUtil.copy(inputStream, os);
			return os.toString("utf-8");
		} catch (IOException e) {
			e.printStackTrace();
			return PRESENTATION_CONF;
		} finally {
			// The stream is closed on every path, including the fallback return.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected String getCurrentResult() {
		return mResult.get(0);
	}

}

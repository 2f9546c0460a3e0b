/*
 * Holds the Presentation promotion rules as XML. Stored fragments are wrapped in one Rules element
 * to form the current result, and that result is accepted only if the config parser returns a
 * non-null result for it. The default is read from a local config path reported by the native app
 * info, or else from a bundled asset. On an IO error the default is an empty Rules document.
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

public class PresentationDataResult extends DataResult{

	private static final String PRESENT_FILE_NAME = "tp_promo.xml";
	public PresentationDataResult() {
		super(PresentationAraratData.PRESENT_DATANAME);
	}

	@Override
	protected boolean checkData() {
		try {
			PresentConfigParser parser = new PresentConfigParser();
			// An IOException or XmlPullParserException from parsing is logged and counts as
			// invalid data.
			return (parser.parseString(getCurrentResult()) != null);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected boolean checkFormat() {
		// The format check always passes, so validity rests on checkData alone.
		return true;
	}

	@Override
	protected String getCurrentResult() {
		// Each fragment goes on its own line, so fragments A and B give "<Rules>\nA\nB\n</Rules>",
		// and no fragments give an empty Rules element.
		StringBuilder newResult = new StringBuilder();
		newResult.append("<Rules>\n");
		for (String fragment : mResult) {
			newResult.append(fragment);
			newResult.append('\n');
		}
		newResult.append("</Rules>");
		return newResult.toString();
	}

	@Override
	protected String getDefaultResult() {
		InputStream inputStream = null;
		try {
			String localConfigPath = null;
			try {
				localConfigPath = PresentationSystem.getInstance()
						.getNativeAppInfo().getLocalConfigPath();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			File localConfigFile = null;
			if (!TextUtils.isEmpty(localConfigPath)) {
				localConfigFile = new File(localConfigPath);
			}
			// If the path is empty, unavailable because of a RemoteException, or names a missing
			// file, the bundled asset is read instead.
			if (localConfigFile != null && localConfigFile.exists()) {
				inputStream = new FileInputStream(localConfigFile);
			} else {
				inputStream = PresentationSystem.getInstance().getContext()
						.getAssets().open(PRESENT_FILE_NAME);
			}
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			FileUtil.copy(inputStream, os);
			return os.toString("utf-8");
		} catch (IOException e) {
			e.printStackTrace();
			// Same shape that getCurrentResult builds when there are no fragments.
			return "<Rules>\n" + "</Rules>";
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}

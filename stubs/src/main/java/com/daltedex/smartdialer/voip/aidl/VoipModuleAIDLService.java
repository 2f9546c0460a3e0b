/*
 * Stand-in for the VoIP host app's plug-in service that VoipAIDL binds to.
 */
package com.daltedex.smartdialer.voip.aidl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the VoIP host app's plug-in service that VoipAIDL binds to. It keeps accounts in
 * memory: a verification code is made per phone number (and logged, as the host would send it by
 * SMS), a login checks it, and the logged-in account has its remaining minutes. Each task answers
 * like an AsyncTask: onFinished (pre-execute), onStarted (in background), then onProgress with the
 * result code (2000 done; 4101 bad number or expired code, 4102 code of the wrong length,
 * 4103 no code sent or not logged in, 4104 wrong code).
 */
public class VoipModuleAIDLService extends Service {
    private static final String TAG = "VoipModuleAIDLService";
    private static final long CODE_LIFETIME_MS = 5 * 60 * 1000L;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Long> codeTimes = new HashMap<>();
    private final Map<String, int[]> minutes = new HashMap<>();
    private String account;

    private static void answer(IVoipTaskCallback callback, int result) throws RemoteException {
        if (callback != null) {
            callback.onFinished();
            callback.onStarted();
            callback.onProgress(result);
        }
    }

    private final IVoipModule.Stub binder = new IVoipModule.Stub() {
        @Override
        public void sendCode(String phoneNumber, IVoipTaskCallback callback) throws RemoteException {
            if (phoneNumber == null || !phoneNumber.matches("1[3-9][0-9]{9}")) {
                answer(callback, 4101);
                return;
            }
            String code = String.format(Locale.US, "%04d", random.nextInt(10000));
            synchronized (codes) {
                codes.put(phoneNumber, code);
                codeTimes.put(phoneNumber, System.currentTimeMillis());
            }
            Log.i(TAG, "verification code for " + phoneNumber + ": " + code);
            answer(callback, 2000);
        }

        @Override
        public void login(String phoneNumber, String code, IVoipTaskCallback callback) throws RemoteException {
            int result;
            synchronized (codes) {
                String sent = codes.get(phoneNumber);
                if (code == null || code.length() != 4) {
                    result = 4102;
                } else if (sent == null) {
                    result = 4103;
                } else if (System.currentTimeMillis() - codeTimes.get(phoneNumber) > CODE_LIFETIME_MS) {
                    result = 4101;
                } else if (!sent.equals(code)) {
                    result = 4104;
                } else {
                    codes.remove(phoneNumber);
                    account = phoneNumber;
                    if (!minutes.containsKey(phoneNumber)) {
                        minutes.put(phoneNumber, new int[] {0, 0});
                    }
                    result = 2000;
                }
            }
            answer(callback, result);
        }

        @Override
        public void logout(IVoipTaskCallback callback) throws RemoteException {
            int result;
            synchronized (codes) {
                result = account != null ? 2000 : 4103;
                account = null;
            }
            answer(callback, result);
        }

        @Override
        public void queryRemainMin(IVoipRemainCallback callback) throws RemoteException {
            int[] m;
            synchronized (codes) {
                m = account != null ? minutes.get(account) : new int[] {0, 0};
            }
            if (callback != null) {
                callback.onRemainUpdate(m[0], m[1]);
            }
        }

        @Override
        public boolean isFullVoipVersion() {
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}

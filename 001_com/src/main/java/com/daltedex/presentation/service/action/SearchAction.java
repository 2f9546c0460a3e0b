package com.daltedex.presentation.service.action;

import android.os.RemoteException;
import android.text.TextUtils;

import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.toast.PresentToast;

import org.xmlpull.v1.XmlPullParser;

public class SearchAction extends PresentAction{


    private String mKeyWord;

    public SearchAction(XmlPullParser parser) {
        super(parser);
        // A missing or empty keyWord throws, so the factory returns null instead and every built
        // SearchAction holds a non-empty keyword.
        mKeyWord = parser.getAttributeValue(null, "keyWord");
        if (TextUtils.isEmpty(mKeyWord))
            throw new IllegalArgumentException("keyWord");
    }

    @Override
    public void dumpSpecial() {

    }

    @Override
    public void onClick(PresentToast toast, boolean super_click_status) {
        // Without an action driver the click is ignored, and a RemoteException is only printed.
        if (PresentationSystem.getInstance().getActionDriver() == null){
            return ;
        }
        try {
            PresentationSystem.getInstance().getActionDriver().search(mKeyWord);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean meetAction(int result_code, String[] parameters) {
        return false;
    }
}

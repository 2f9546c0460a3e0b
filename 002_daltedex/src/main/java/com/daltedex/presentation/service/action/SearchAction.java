package com.daltedex.presentation.service.action;

import android.os.RemoteException;
import android.text.TextUtils;

import com.daltedex.presentation.service.PresentationSystem;
import com.daltedex.presentation.service.toast.PresentToast;

import org.xmlpull.v1.XmlPullParser;

public class SearchAction extends PresentAction {

    private String mKeyWord;

    /**
     * A null or empty keyWord throws IllegalArgumentException, which the factory turns into a null
     * action.
     */
    public SearchAction(XmlPullParser parser) {
        super(parser);
        mKeyWord = parser.getAttributeValue(null, "keyWord");
        if (TextUtils.isEmpty(mKeyWord))
            throw new IllegalArgumentException("keyWord");
    }

    @Override
    public boolean meetAction(int actionType, String[] args) {
        // Never matches a reported action.
        return false;
    }

    @Override
    public void dumpSpecial() {

    }

    @Override
    public void onClick(PresentToast pt, boolean b) {
        // Without an action driver the click is ignored.
        if(PresentationSystem.getInstance().getActionDriver() == null){
            return;
        }
        try {
            PresentationSystem.getInstance().getActionDriver().search(mKeyWord);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}

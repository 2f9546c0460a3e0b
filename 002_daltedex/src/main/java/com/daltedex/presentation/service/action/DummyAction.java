package com.daltedex.presentation.service.action;

import com.daltedex.presentation.service.toast.PresentToast;

import org.xmlpull.v1.XmlPullParser;

/**
 * action="dummy": the click itself is all there is (a toast that only informs). The click is
 * recorded, after the toast's confirm question if it has one, and the toast closes when
 * clickClean. It asks nothing else of the host and waits for no host event.
 */
public class DummyAction extends PresentAction {

    public DummyAction(XmlPullParser parser) {
        super(parser);
    }

    @Override
    public void onClick(PresentToast pt, boolean confirmed) {
        if (getDriver() == null) {
            return;
        }
        if (askConfirmFirst(pt, confirmed)) {
            return;
        }
        finishClick(pt);
    }

    @Override
    protected void dumpSpecial() {
    }
}

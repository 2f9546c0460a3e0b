package com.daltedex.utils;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TouchPalTypefaceTest {
    @Test
    public void fontsLoadFromAssetsAndBothNamesReachTheSameTypefaces() {
        TouchPalTypeface.initialize(RuntimeEnvironment.getApplication());
        assertNotSame(Typeface.DEFAULT_BOLD, TouchPalTypeface.TOUCHLIFE);
        assertNotSame(Typeface.DEFAULT_BOLD, TouchPalTypeface.ICONCC);
        assertNotSame(Typeface.DEFAULT_BOLD, TouchPalTypeface.ICON_TOUCHPAL_3);
        assertSame(TouchPalTypeface.TOUCHLIFE, TypefaceHelper.touchlifeTypeface);
        assertSame(TouchPalTypeface.TOUCHLIFE, TypefaceHelper.iconTypeface);
        assertSame(TouchPalTypeface.ICONCC, TypefaceHelper.voipTypeface);

        TypefaceHelper.reset();
        assertNull(TouchPalTypeface.TOUCHLIFE);
        assertNull(TypefaceHelper.touchlifeTypeface);
    }
}

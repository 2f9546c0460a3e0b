package com.daltedex.touchlife;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.daltedex.pref.DefaultValue;
import com.daltedex.pref.PrefUtil;
import com.daltedex.touchlife.element.CTLink;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The page URL that a link opens: its params and the stored native params joined to its query. */
@RunWith(RobolectricTestRunner.class)
public class TouchLifeUrlTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        DefaultValue.initDefaultValueMap();
        PrefUtil.initialize(app, "core_pref", Context.MODE_PRIVATE);
        PrefUtil.setKey("native_param_latitude", "31.23");
    }

    @After
    public void tearDown() {
        PrefUtil.deinitialize();
        DefaultValue.deinitDefaultValueMap();
    }

    private static CTLink link(String url, String params, String... nativeParams) {
        return new CTLink(url, null, params, new ArrayList<String>(Arrays.asList(nativeParams)),
                false, false, null, false, null, false, false);
    }

    @Test
    public void paramsJoinTheQueryThatTheUrlAlreadyHas() {
        assertEquals("http://life.example/shop?from=index&_lat=31.23",
                TouchLife.parseUrl(link("http://life.example/shop", "from=index", "_lat")));
        assertEquals("http://life.example/shop?id=7&from=index",
                TouchLife.parseUrl(link("http://life.example/shop?id=7", "from=index")));
        assertEquals("http://life.example/shop?id=7&_lat=31.23",
                TouchLife.parseUrl(link("http://life.example/shop?id=7", "", "_lat")));
    }
}

package com.daltedex.smartdialer;

import static com.daltedex.test.LoopServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Environment;

import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.model.TEngine;
import com.daltedex.smartdialer.phoneattr.AttrManager;
import com.daltedex.smartdialer.sms.SmsManager;
import com.daltedex.smartdialer.yellowpage.YellowPageManager;
import com.daltedex.smartdialer_oem_module.sdk.element.SmsInfo;
import com.daltedex.utils.SDCardUtil;
import com.daltedex.utils.UtilsHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The engine's jobs as the SDK starts them: UtilsHelper, then attribution, SMS and yellow pages on the shipped data. */
@RunWith(RobolectricTestRunner.class)
public class EngineDataTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // the engine starts as the host starts the SDK
        UtilsHelper.getInstance().initialize(app);
    }

    @After
    public void tearDown() {
        UtilsHelper.getInstance().deinitialize();
    }

    @Test
    public void engineStartsThroughUtilsHelperAndAFailedStartCanBeRetried() {
        UtilsHelper.getInstance().deinitialize();
        File lib = new File(System.getProperty("java.library.path").split(File.pathSeparator)[0],
                System.mapLibraryName("smartdialer_oem_module"));
        File aside = new File(lib.getPath() + ".aside");
        assertTrue(lib.renameTo(aside));
        try {
            UtilsHelper.getInstance().initialize(app);
            fail("the engine's library is missing");
        } catch (IllegalArgumentException expected) {
            assertFalse(TEngine.isInitialized());
        } finally {
            assertTrue(aside.renameTo(lib));
        }
        UtilsHelper.getInstance().initialize(app);
        assertTrue(TEngine.isInitialized());
        assertEquals("46000", TEngine.getLocalSimOperator());
        UtilsHelper.getInstance().deinitialize();
        assertFalse(TEngine.isInitialized());
    }

    @Test
    public void attributionPrefersTheRangeTableOverTheEngine() throws Exception {
        AttrManager attr = AttrManager.getInstance();
        // the range table loads on its own thread
        await(() -> "北京 移动 (海淀)".equals(attr.getPhoneAttribute("+8613812346000")));
        assertEquals("北京 移动 (朝阳)", attr.getPhoneAttribute("13812340001"));
        assertEquals("北京 移动", attr.getPhoneAttribute("13800138000"));
        assertEquals("", attr.getPhoneAttribute("10"));
        UtilsHelper.getInstance().deinitialize();
        assertNull(attr.getPhoneAttribute("13800138000"));
    }

    @Test
    public void otherCountriesAreAttributedFromTheGoogleDataWhenItIsChosen() throws Exception {
        PrefUtil.setKey("GET_ATTR_BY_GOOGLE", true);
        AttrManager attr = AttrManager.getInstance();
        attr.init(app);
        // the data is copied and the geocoder started in the background
        await(() -> "San Francisco, CA".equals(attr.getPhoneAttribute("+14155550100")));
        assertEquals("北京 移动", attr.getPhoneAttribute("13800138000"));
    }

    @Test
    public void smsAreClassifiedByWhiteListEngineServiceCentreAndAnalyzer() throws Exception {
        SmsManager sms = SmsManager.getInstance();
        sms.init(app);
        await(SmsManager::isYpLoadFinish);

        SmsInfo normal = sms.parseSMS("今晚七点一起吃饭", "+8613712345678", "+8613811111111");
        assertEquals(SmsInfo.TYPE_NORMAL, normal.getType());
        assertEquals(SmsInfo.CLASSIFY_EMPTY, normal.getClassify());
        assertEquals("NORMAL", normal.getResult().getString("sms_type"));

        assertEquals(SmsInfo.TYPE_CRANK, sms.parseSMS("恭喜中奖，请汇款领取", "+8613712345678", "+8613811111111").getType());
        // a white-listed sender is not blocked; its balance message gets the recharge service
        SmsInfo balance = sms.parseSMS("您的话费余额不足，回复TD退订", "10086", "+8613811111111");
        assertEquals(SmsInfo.TYPE_NORMAL, balance.getType());
        assertEquals(SmsInfo.CLASSIFY_BALANCE, balance.getClassify());
        assertEquals("话费充值", balance.getTouchLifeServices()[0].getTitle());
        // a listed fake base station makes any message spam
        SmsInfo code = sms.parseSMS("您的验证码是1234", "10086", "+8613800000000");
        assertEquals(SmsInfo.TYPE_CRANK, code.getType());
        assertEquals(SmsInfo.CLASSIFY_CODE, code.getClassify());
        sms.deinit();
    }

    @Test
    public void yellowPageDataSetsOpenAndTheScopeChoosesAmongThem() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sd = SDCardUtil.getCustomDir(YellowPageManager.FILE_FOLDER);
        write(new File(sd, "beijing.tcy"), "{\"id\":\"beijing\",\"name\":\"Beijing\",\"type\":2,"
                + "\"base_version\":1,\"cur_version\":1,\"compatible\":\"4.5.0\"}");
        write(new File(sd, "beijing_number.img"), "+861066668888\t北京烤鸭店\t餐饮\t1\n");

        YellowPageManager yp = YellowPageManager.getInstance();
        yp.init(app);
        assertEquals(2, yp.getDownloadedCities().size());
        assertEquals("全国", yp.getDownloadedCities().get(0).name);
        // the default scope is China's data set alone
        assertEquals("招商银行", TEngine.getInst().getCallerIdResult("95555").name);
        assertNull(TEngine.getInst().getCallerIdResult("+861066668888"));
        yp.setScope("beijing");
        assertEquals("北京烤鸭店", TEngine.getInst().getCallerIdResult("+861066668888").name);
        assertEquals("招商银行", TEngine.getInst().getCallerIdResult("95555").name);
        yp.setScope("nowhere");
        assertEquals("北京烤鸭店", TEngine.getInst().getCallerIdResult("+861066668888").name);

        yp.deinit();
        assertFalse(YellowPageManager.isInitialized());
        assertNull(TEngine.getInst().getCallerIdResult("95555"));
    }

    private static void write(File f, String text) throws IOException {
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
    }
}

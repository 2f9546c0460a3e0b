package com.daltedex.smartdialer.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import com.daltedex.pref.DefaultValue;
import com.daltedex.pref.PrefUtil;
import com.daltedex.smartdialer.yellowpage.callerid.YellowPageCallerIdResult;
import com.daltedex.utils.FileUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The native engine stand-in through TEngine's commands and PhoneNumber, on the shipped data files. */
@RunWith(RobolectricTestRunner.class)
public class TEngineTest {
    private Context ctx;
    private final List<Closeable> open = new ArrayList<>();

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        DefaultValue.initDefaultValueMap();
        PrefUtil.initialize(ctx, "core_pref", Context.MODE_PRIVATE);
        assertTrue(TEngine.init(ctx));
        TEngine.getInst().setSIMOperator("46000");
        TEngine.getInst().setNetworkOperator("46000");
    }

    @After
    public void tearDown() throws IOException {
        for (Closeable c : open) c.close();
        if (TEngine.isInitialized()) TEngine.getInst().deinit();
        PrefUtil.deinitialize();
        DefaultValue.deinitDefaultValueMap();
    }

    /** An asset opened the way YellowPageManager and AttrManager open theirs. */
    private FileInfo asset(String path) throws IOException {
        AssetFileDescriptor afd = ctx.getAssets().openFd(path);
        FileInputStream in = afd.createInputStream();
        in.getChannel().position(afd.getStartOffset());
        open.add(in);
        open.add(afd);
        return new FileInfo(in.getFD(), afd.getLength());
    }

    @Test
    public void engineStartsAndStops() {
        assertEquals("+8613812345678", new PhoneNumber("13812345678").getNormalized());
        TEngine.getInst().deinit();
        assertFalse(TEngine.isInitialized());
        assertEquals("", new PhoneNumber("13812345678").getNormalized());
        assertTrue(TEngine.init(ctx));
        TEngine.getInst().setSIMOperator("46000");
        assertEquals("+8613812345678", new PhoneNumber("13812345678").getNormalized());
    }

    @Test
    public void numbersAreNormalizedAndFormatted() {
        PhoneNumber fixed = new PhoneNumber("010-1234 5678", true);
        assertEquals("+861012345678", fixed.getNormalized());
        assertEquals("12345678", fixed.getFormatted(PhoneNumber.FORMAT_LOCAL_NOAREA));
        assertEquals("01012345678", fixed.getFormatted(PhoneNumber.FORMAT_NATIONAL));
        assertEquals("008613812345678", new PhoneNumber("+86 138 1234 5678").getFormatted(PhoneNumber.FORMAT_INTERNATIONAL_PREFIX));
        assertEquals("+862112345678", new PhoneNumber("0086 21 1234 5678").getNormalized());
        assertEquals("10086", new PhoneNumber("10086").getNormalized());
        assertEquals("+14155550100", new PhoneNumber("+1 415 555 0100").getNormalized());
        PhoneNumberInfo info = new PhoneNumberInfo("075512345678", true);
        assertEquals("+8675512345678", info.getAreaCode());
        assertEquals("12345678", info.getAreaCode(PhoneNumber.FORMAT_LOCAL_NOAREA));
    }

    @Test
    public void areaCodeComesInTheAskedFormat() {
        assertEquals("075512345678", new PhoneNumberInfo("075512345678", true).getAreaCode(PhoneNumber.FORMAT_NATIONAL));
    }

    @Test
    public void simAndNetworkOperatorsSetTheHomeCountry() {
        TEngine.getInst().setSIMOperator("45400");
        assertEquals("45400", TEngine.getLocalSimOperator());
        assertEquals("+85221234567", new PhoneNumber("21234567", false).getNormalized());
        assertEquals("+8613812345678", new PhoneNumber("13812345678", true).getNormalized());
        // an operator of an unknown country is refused and the options stay
        TEngine.getInst().setSIMOperator("99999");
        assertEquals("+85221234567", new PhoneNumber("21234567", false).getNormalized());
    }

    @Test
    public void attributionComesFromTheAttributeData() throws IOException {
        assertEquals("", new PhoneNumber("13812345678").getAttr());
        assertTrue(TEngine.nativeInitAttr(asset("CTassets/phoneAttr/PhoneNumberAttr.imy")));
        assertEquals("北京 移动", new PhoneNumber("13800138000").getAttr());
        assertEquals("北京", new PhoneNumber("13800138000").getAttrAbbrev());
        assertEquals("中国 联通", new PhoneNumber("+8613012345678").getAttr());
        assertEquals("深圳", new PhoneNumber("0755-12345678").getAttr());
        assertEquals(PhoneNumber.LOCAL_NUMBER, new PhoneNumber("87654321").getAttr());
        assertEquals(PhoneNumber.SERVICE_NUMBER, new PhoneNumber("95555").getAttr());
        assertEquals("美国/加拿大", new PhoneNumber("+14155550100").getAttr());
        TEngine.getInst().deinit();
        assertFalse(TEngine.nativeIsAttrInit());
    }

    @Test
    public void offlineCallerIdAndSmsSenderComeFromTheYellowPageFiles() throws IOException {
        FileInfo[] files = new FileInfo[18];
        files[3] = asset("CTassets/yellowpage/china_number.imy");
        files[11] = asset("CTassets/yellowpage/china_cla.imy");
        files[17] = asset("CTassets/sms/china_sms.imy");
        int id = TEngine.getInst().createYellowPage(files, 1);
        assertTrue(id != 0);
        assertNull(TEngine.getInst().getCallerIdResult("95555"));
        TEngine.getInst().setYellowPageScope(new int[] {id});

        YellowPageCallerIdResult shop = TEngine.getInst().getCallerIdResult("95555");
        assertEquals("招商银行", shop.name);
        assertEquals("银行", shop.classify);
        assertTrue(shop.verified);
        assertEquals("信用卡中心", shop.vipMsg);
        YellowPageCallerIdResult marked = TEngine.getInst().getCallerIdResult(new PhoneNumber("139 1234 5678").getNormalized());
        assertEquals("骚扰电话", marked.classify);
        assertEquals(208, marked.markedCount);
        assertEquals(YellowPageCallerIdResult.Source.OFFLINE.ordinal(), marked.source);
        assertNull(TEngine.getInst().getCallerIdResult("+8613700000000"));
        assertEquals("中国移动&BALANCE", TEngine.getInst().getSMSCallerIdResult("10086"));
        assertNull(TEngine.getInst().getSMSCallerIdResult("10010"));

        TEngine.getInst().closeYellowPage(id);
        assertNull(TEngine.getInst().getCallerIdResult("95555"));
    }

    @Test
    public void smsModelGivesSpamAndFraudVerdicts() throws IOException {
        assertEquals(TEngine.NORMAL, TEngine.getInst().shouldBlockSMS("恭喜中奖，请汇款领取"));
        File dir = FileUtil.getInternalDir(ctx, "CTassets/sms");
        assertTrue(FileUtil.copyAssetsData(ctx.getAssets(), "model.img", "CTassets/sms", dir.getAbsolutePath()));
        File model = new File(dir, "model.img");
        FileInputStream in = new FileInputStream(model);
        open.add(in);
        assertTrue(TEngine.getInst().initSMSModel(new FileInfo(in.getFD(), model.length())));
        assertEquals(TEngine.FRAUD, TEngine.getInst().shouldBlockSMS("恭喜中奖，请汇款领取"));
        assertEquals(TEngine.SPAM, TEngine.getInst().shouldBlockSMS("新品优惠，回复TD退订"));
        assertEquals(TEngine.NORMAL, TEngine.getInst().shouldBlockSMS("今晚七点一起吃饭"));
    }
}

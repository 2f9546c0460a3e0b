/*
 * Looks up caller details for one phone number by sending the same protobuf request over UDP to
 * every server in the stored server list and taking the first usable reply. udpSender builds the
 * request with reqBuilder, prepareUDP sends it to all servers and waits, keeping only replies
 * whose source matches a sent destination and that parseProtobuf accepts, and udpSender then
 * parses the winning packet again into the result it returns. parseProtobuf unwraps the reply
 * envelope and hands the first returned entry to buildCallerIdDetail, which maps protobuf fields
 * into ShopInfo and its nested objects. Each call opens its own socket, so lookups share only the
 * server list file and the stored auth token.
 */
package com.daltedex.phoneservice.net;

import android.net.Uri;
import android.util.Log;

import com.daltedex.phoneservice.CTUrl;
import com.daltedex.phoneservice.netservice.Advertisement;
import com.daltedex.phoneservice.netservice.ExtraService;
import com.daltedex.phoneservice.netservice.Grade2;
import com.daltedex.phoneservice.netservice.PromotionInfo;
import com.daltedex.phoneservice.netservice.ShopInfo;
import com.daltedex.phoneservice.netservice.SystemInfo;
import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.debug.DebugLog;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public final class UDPChannel {

    private static final String TAG = "CallerIdUdp";

    /**
     * Receive timeout in milliseconds, applied to each receive call, so every ignored datagram
     * starts a fresh two-second wait.
     */
    private static final int UDP_TIMEOUT = 2000;

    private UDPChannel() {
    }

    /**
     * Returns null when no server answered usefully before the timeout or a server address could
     * not be resolved, while an IOException from sending reaches the caller. The accepted packet
     * is parsed a second time here from the same bytes prepareUDP already accepted.
     */
    public static UDPCallerIdResult udpSender(String phone, boolean survey) throws IOException {
        DatagramPacket packet = prepareUDP(reqBuilder(phone, survey));
        if (packet != null) {
            return parseProtobuf(packet);
        }
        return null;
    }

    /**
     * Returns the received packet rather than the parsed result, so the caller must parse it
     * again; the socket is closed before each return and before a send failure is rethrown.
     */
    private static DatagramPacket prepareUDP(Callerid.Request req) throws IOException   {
        DatagramSocket dgSocket = new DatagramSocket(null);
        byte[] packet = req.toByteArray();

        // The list is read from disk on each lookup; a missing or unreadable file gives an empty
        // Vector, in which case no packet is sent and no reply can be accepted.
        Vector list = UDPListItem.restoreUDPList();
        int size = list.size();

        if (list.size() == 0) {
            Log.e(TAG, "can't get udp list");
        }

        // All packets share one request byte array and differ only in destination. Every host is
        // resolved before anything is sent, so with three entries where the second cannot be
        // resolved, the UnknownHostException lands in the generic catch and the whole lookup
        // returns null.
        final DatagramPacket[] sendPackets = new DatagramPacket[size];
        int i = 0;
        try {
            for (Object obj : list) {
                UDPListItem item = (UDPListItem) obj;
                InetAddress adress = InetAddress.getByName(item.getIp());
                sendPackets[i] = new DatagramPacket(packet, packet.length, adress, item.getPort());
                i++;
                DebugLog.verbose(TAG, "udp adress :" + adress.getHostAddress() + ":" + item.getPort());
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "address error:");
            e.printStackTrace();
            dgSocket.close();
            return null;
        } catch (Exception e) {
            Log.e(TAG, "Exception error");
            e.printStackTrace();
            dgSocket.close();
            return null;
        }

        dgSocket.setSoTimeout(UDP_TIMEOUT);
        try {
            // The socket was created unbound; bind(null) picks an ephemeral local port on the
            // wildcard address, and a failure here is only logged.
            dgSocket.bind(null);
        } catch (SocketException e) {
            e.printStackTrace();
        }

        try {
            // Requests go out to all servers back to back before any reply is read, so the servers
            // are queried together and the first acceptable answer wins; the first send failure
            // stops the loop and is rethrown.
            for (i = 0; i < size; i++) {
                if (DebugLog.enabled) {
                    DebugLog.verbose(TAG, "send udp message : " + i);
                }
                dgSocket.send(sendPackets[i]);
            }
        } catch (IOException e) {
            dgSocket.close();
            throw e;
        }


        // Replies longer than 1420 bytes are cut to this buffer size by receive.
        byte[] recv = new byte[1420];
        DatagramPacket dpReceive = new DatagramPacket(recv, recv.length);
        try {
            // wait for the first reply from a queried server that parses as a caller id result
            while (true) {
                dgSocket.receive(dpReceive);
                // A datagram is skipped unless its source address and port equal the destination
                // of a packet sent above.
                if (!isQueriedServer(dpReceive, sendPackets)) {
                    continue;
                }
                // A null result, from malformed data or a request type other than CALLERID, keeps
                // the loop waiting; any non-null result ends it, even one with no detail.
                UDPCallerIdResult ret = parseProtobuf(dpReceive);
                if (ret != null) {
                    break;
                }
            }

            dgSocket.close();
            if (DebugLog.enabled) {
                DebugLog.verbose(TAG, "ret is : " +
                        dpReceive.getAddress().getHostAddress() +
                        ":" + dpReceive.getPort());
            }
            // Its address and port identify the answering server once the caller parses it.
            return dpReceive;
        } catch (SocketTimeoutException e) {
            Log.v(TAG, "UDP send timeout");
            e.printStackTrace();
            dgSocket.close();
            return null;
        }
    }

    /**
     * Linear match of the reply's source address and port against each sent destination; null
     * entries and packets without an address never match.
     */
    private static boolean isQueriedServer(DatagramPacket reply, DatagramPacket[] sent) {
        for (DatagramPacket p : sent) {
            if (p != null && p.getPort() == reply.getPort()
                    && p.getAddress() != null && p.getAddress().equals(reply.getAddress())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The server string is the host address, a colon and the port. Returns null for an empty
     * packet, a parse failure, any other exception or a wrong request type; otherwise the result's
     * detail is null when the reply had no payload, was marked incomplete or held zero entries.
     */
    private static UDPCallerIdResult parseProtobuf(DatagramPacket returnPacket) {
        try {
            if (returnPacket == null || returnPacket.getLength() == 0) {
                Log.e(TAG, "return packet null");
                return null;
            }

            // Copying exactly getLength bytes matters because getData returns the whole receive
            // buffer, and parsing it whole would take in unused trailing bytes.
            byte[] returnData = new byte[returnPacket.getLength()];

            if (DebugLog.enabled) {
                DebugLog.verbose(TAG, "packet length:" + returnPacket.getLength());
            }

            String serverIP = returnPacket.getAddress().getHostAddress()
                    + ":"
                    + returnPacket.getPort();
            System.arraycopy(returnPacket.getData(), 0, returnData, 0, returnPacket.getLength());
            Callerid.ReturnData retData = Callerid.ReturnData.parseFrom(returnData);
            // An unset request type also fails this test through hasReqType, whatever default
            // getReqType reports.
            if (retData.getReqType() != Callerid.Req_Type.CALLERID || !retData.hasReqType()) {
                Log.e(TAG, "return ReqType null");
                return null;
            }

            // The empty outcomes differ in the constructor used: no payload and zero entries pass
            // true as a third argument, while an incomplete answer uses the two-argument form.
            if (!retData.hasRedata()) {
                Log.v(TAG, "return data null");
                return new UDPCallerIdResult(serverIP, null, true);
            }

            Callerid.CallerIDInfoReturn_OEM infoReturn = Callerid.CallerIDInfoReturn_OEM.parseFrom(retData.getRedata().toByteArray());
            if (DebugLog.enabled) {
                DebugLog.verbose(TAG, "callerID info return size:" + infoReturn.getDataCount());
            }

            DebugLog.verbose(TAG, "callerID info is " + (infoReturn.getComplete() ? "complete" : "not complete"));

            if (!infoReturn.getComplete()) {
                return new UDPCallerIdResult(serverIP, null);
            } else if (infoReturn.getDataCount() == 0) {
                return new UDPCallerIdResult(serverIP, null, true);
            }

            // Only the first entry is used even when the reply holds several.
            Callerid.CallerIDInfoReturn_OEM.Data returnData2 = infoReturn.getData(0);

            if (DebugLog.enabled) {
                DebugLog.verbose(TAG, "\nshop   :" + returnData2.getShopName() + "\n" +
                        "classify   :" + returnData2.getClassifyType() + "\n" +
                        "shopUrl   :" + returnData2.getShopLogo() + "\n" +
                        "marked   :" + returnData2.getMarkCount() + "\n" +
                        "verified   :" + Boolean.valueOf(returnData2.getVerifyType()) + "\n" +
                        "verified bool   :" + (returnData2.getVerifyType() != null && !returnData2.getVerifyType().isEmpty()) + "\n" +
                        "reference   :" + returnData2.getReference() + "\n" +
                        "commercial   :" + returnData2.getCommercial() + "\n" +

                        "externalLink   :" + returnData2.getSlots().getWebsite().getExternalLink() + "\n" +
                        "authType   :" + returnData2.getAuthType() + "\n" +
                        "warning   :" + returnData2.getWarning() + "\n" +
                        "version   :" + returnData2.getVersion());
            }

            // buildCallerIdDetail returns null when building the grade's JSON fails, so the detail
            // can be null here too.
            UDPCallerIdResult result = new UDPCallerIdResult(serverIP, buildCallerIdDetail(returnData2));
            return result;
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a two-layer request: the caller-id fields are serialized to bytes and stored in the
     * outer Request's req field. It asks about one phone number with slots, advertisements and
     * promotion included, and passes the survey flag through.
     */
    private static Callerid.Request reqBuilder(String phone, boolean survey) {
        Callerid.Request.Builder builder = Callerid.Request.newBuilder();

        Callerid.Callerid_Request.Builder cReq = Callerid.Callerid_Request.newBuilder();
        cReq.addPhones(phone);
        // The token is whatever is stored under the phone_service_cookie preference, read afresh
        // for each request.
        cReq.setAuthToken(PrefUtil.readString("phone_service_cookie"));
        cReq.setNeedSlots(true);
        cReq.setSurvey(survey);
        cReq.setNeedAdvertisement(true);
        cReq.setNeedPromotion(true);
        cReq.setVersion(Integer.valueOf("55304"));
        cReq.setServiceType(Callerid.Callerid_Request.Service_Type.OEM);

        builder.setReq(cReq.build().toByteString());
        return builder.build();
    }

    /**
     * Maps both null and the empty string to null and passes all other strings through; putting
     * the literal first keeps the null case from throwing.
     */
    private static String strIsNull(String str) {
        if ("".equals(str) || str == null) {
            return null;
        }

        return str;
    }

    /**
     * Protobuf getters return default instances for unset sub-messages, so presence is tested with
     * getSerializedSize() != 0 instead of null checks. A JSONException while building the grade
     * makes the whole method return null.
     */
    private static ShopInfo buildCallerIdDetail(Callerid.CallerIDInfoReturn_OEM.Data returnData) {
        Callerid.Grade grade = returnData.getGrade();
        Callerid.Slot slot = returnData.getSlots();
        Callerid.Promotion promotion = returnData.getPromotion();
        try {
            // The grade always yields exactly one Grade2, whose JSON holds only business_id.
            Grade2 g2 = new Grade2(grade.getGType(), grade.getRating(), new JSONObject().put("business_id", grade.getBusinessId()));

            if (DebugLog.enabled) {
                DebugLog.verbose(TAG, "CallerIdDetail grade: " + grade.getGType() + " " + grade.getRating());
            }

            boolean isFamous = false;
            // Only the auth types famous and partner mark the shop as famous; any other value,
            // including empty, leaves it false.
            if ("famous".equals(returnData.getAuthType()) || "partner".equals(returnData.getAuthType())) {
                isFamous = true;
            }
            List<Advertisement> aDList = new ArrayList<Advertisement>();

            // The banner image URI is passed for both image arguments of each Advertisement.
            for (int i = 0; i < returnData.getAdvertisementsCount(); i++) {
                Callerid.Advertisement advertisementInfo = returnData.getAdvertisements(i);
                aDList.add(new Advertisement(0, advertisementInfo.getTitle(),
                        advertisementInfo.getSubTitle(), Uri.parse(advertisementInfo.getBannerImage()),
                        Uri.parse(advertisementInfo.getBannerImage()), new CTUrl(advertisementInfo.getFullLink())));
            }

            PromotionInfo pInfo = null;

            if (promotion.getSerializedSize() != 0) {
                pInfo = new PromotionInfo(strIsNull(promotion.getShortName()), strIsNull(promotion.getLongRecomm()),
                        strIsNull(promotion.getColor()));
            }

            List<ExtraService> sDList = new ArrayList<ExtraService>();

            // Services are appended in a fixed order: period, official site, address, each listed
            // phone, then each coupon, and every entry carries the shop phone from the returned
            // data.
            if (!(slot.getPeriod() == null || "".equals(slot.getPeriod()))) {
                sDList.add(new ExtraService("period", strIsNull(slot.getPeriod()), null, null, strIsNull(returnData.getPhone()), 0, 0, null, null, null, null, null));
                if (DebugLog.enabled) {
                    DebugLog.verbose(TAG, "CallerIdDetail period: " + slot.getPeriod());
                }
            }

            if (slot.getWebsite().getSerializedSize() != 0) {
                sDList.add(new ExtraService("officialsite", strIsNull(slot.getWebsite().getTitle()),
                        strIsNull(slot.getWebsite().getSubTitle()), null, strIsNull(returnData.getPhone()), 0, 0, null,
                        new CTUrl(slot.getWebsite().getExternalLink()), null, null, null));
                if (DebugLog.enabled) {
                    DebugLog.verbose(TAG, "CallerIdDetail officialsite: " + slot.getWebsite().getTitle());
                }
            }

            // For an unset location the protobuf numeric defaults give latitude and longitude of
            // zero.
            if (slot.getAddr().getSerializedSize() != 0) {
                sDList.add(new ExtraService("address", strIsNull(slot.getAddr().getAddress()),
                        null, null, strIsNull(returnData.getPhone()), slot.getAddr().getLoc().getLat(),
                        slot.getAddr().getLoc().getLng(), null, null, null, null, null));
                if (DebugLog.enabled) {
                    DebugLog.verbose(TAG, "CallerIdDetail address: " + slot.getAddr().getAddress());
                }
            }

            for (int i = 0; i < slot.getPhonesCount(); i++) {
                Callerid.PhoneNumber phone = slot.getPhones(i);
                sDList.add(new ExtraService("phone", strIsNull(phone.getPhone()),
                        null, null, strIsNull(returnData.getPhone()), 0, 0,
                        null, null, null, null, null));
                if (DebugLog.enabled) {
                    DebugLog.verbose(TAG, "CallerIdDetail phone: " + phone.getPhone());
                }
            }

            for (int i = 0; i < slot.getCouponsCount(); i++) {
                Callerid.Coupon coupon = slot.getCoupons(i);
                // The renaming is one step per coupon, not chained: a coupon typed site ends as
                // website, and one typed website ends as officialsite.
                String couponType = coupon.getCouponType();
                if ("site".equals(coupon.getCouponType())) {
                    couponType = "website";
                } else if ("website".equals(coupon.getCouponType())) {
                    couponType = "officialsite";
                }
                String link = coupon.getExternalLink();

                // For coupon, deal and the renamed website type a non-empty internal link wins
                // over the external one; every other type, officialsite included, keeps the
                // external link.
                if ("coupon".equals(couponType) || "deal".equals(couponType) || "website".equals(couponType)) {
                    if (!coupon.getInternalLink().isEmpty()) {
                        link = coupon.getInternalLink();
                    } else {
                        link = coupon.getExternalLink();
                    }
                }

                sDList.add(new ExtraService(strIsNull(couponType), strIsNull(coupon.getTitle()),
                        strIsNull(coupon.getSubTitle()), strIsNull(coupon.getContent()),
                        strIsNull(returnData.getPhone()), 0, 0, Uri.parse(coupon.getIcon()),
                        new CTUrl(link), null, strIsNull(coupon.getSource()), null));
                if (DebugLog.enabled) {
                    DebugLog.verbose(TAG, "CallerIdDetail coupon: " + coupon.getTitle()
                            + " " + coupon.getContent());
                }
            }

            Advertisement[] aD = aDList.toArray(new Advertisement[aDList.size()]);
            ExtraService[] sD = sDList.toArray(new ExtraService[sDList.size()]);

            // Verified means verifyType is non-empty, the logo Uri is built only for a non-empty
            // logo string, survey info and the one-element promotion array appear only when
            // present, and the grades array always holds the single g2.
            ShopInfo cDInfo = new ShopInfo(returnData.getVersion(), strIsNull(returnData.getPhone()),
                    strIsNull(returnData.getShopName()), strIsNull(returnData.getClassifyType()), isFamous,
                    returnData.getVerifyType() != null && !returnData.getVerifyType().isEmpty(),
                    strIsNull(returnData.getShopLogo()) == null ? null : Uri.parse(returnData.getShopLogo()),
                    null, strIsNull(returnData.getWarning()), returnData.getMarkCount(),
                    returnData.getSurvey().getSerializedSize() != 0
                            ? new SystemInfo(returnData.getSurvey().getSystemName(), returnData.getSurvey().getSystemTag()) : null,
                    new Grade2[]{g2}, null, pInfo != null ? new PromotionInfo[]{pInfo} : null, aD, sD);

            return cDInfo;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}

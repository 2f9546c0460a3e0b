/*
 * Looks up caller-ID details for one phone number over UDP, using protobuf messages. udpSender
 * builds a request with reqBuilder and hands it to prepareUDP. prepareUDP sends the same datagram
 * to every server returned by UDPListItem.restoreUDPList() over one socket, then keeps receiving
 * until a reply parses to a non-null result. That reply is parsed again by parseProtobuf, which
 * unwraps the ReturnData envelope and the OEM caller-ID payload, and buildCallerIdDetail turns the
 * first data entry into a CallerIdDetailEntity. Each call opens and closes its own socket, and no
 * state is kept between calls.
 */
package com.daltedex.phoneservice.net;

import android.net.Uri;
import android.util.Log;

import com.daltedex.phoneservice.CTUrl;
import com.daltedex.phoneservice.netservice.AdvertisementEntity;
import com.daltedex.phoneservice.netservice.CallerIdDetailEntity;
import com.daltedex.phoneservice.netservice.ExtraServiceEntity;
import com.daltedex.phoneservice.netservice.GradeEntity;
import com.daltedex.phoneservice.netservice.PromotionInfoEntity;
import com.daltedex.phoneservice.netservice.SurveyInfoEntity;
import com.daltedex.pref.PrefUtil;
import com.daltedex.utils.debug.TLog;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public final class
UDPChannel
{
    /**
     * Private so the class cannot be instantiated; all of its members are static.
     */
    private
    UDPChannel(){}

    /**
     * Returns null when address setup fails or no usable reply arrives before a receive times out.
     * An IOException from sending, or a non-timeout receive error, reaches the caller.
     */
    public static
    UDPCallerIdResult
    udpSender( String phoneNum, boolean bSurvey ) throws IOException
    {
        DatagramPacket ret;
        // prepareUDP only returns a packet that already parsed to non-null, so this second parse
        // of the same bytes yields the result handed back.
        if( null != ( ret = prepareUDP( reqBuilder( phoneNum, bSurvey ) ) ) )
        {
            return parseProtobuf( ret );
        }
        return null;
    }

    /**
     * Milliseconds for each receive call. Every discarded reply starts a new wait, so the total
     * wait can exceed this value.
     */
    private static final int UDP_TIMEOUT = 2000;

    // Sends the request to every known UDP server and returns the first valid answer
    private static
    DatagramPacket
    prepareUDP( Callerid.Request req ) throws IOException
    {
        // Passing null creates an unbound socket, so the timeout can be set before bind(null)
        // picks a local port and the wildcard address.
        DatagramSocket client = new DatagramSocket( null );

        byte[] sendBuf = req.toByteArray();

        Vector<com.daltedex.phoneservice.net.UDPListItem> udpList = com.daltedex.phoneservice.net.UDPListItem.restoreUDPList();

        int listNumber = udpList.size();
        // An empty list is only logged. No packets are sent, the first receive times out, and the
        // method returns null.
        if( udpList.size() == 0 )
        {
            Log.e( "Ravelo", "can't get udp list" );
        }
        // One packet per server, filled in list order; cnt only advances inside the loop.
        DatagramPacket[] sendPacket = new DatagramPacket[listNumber];
        int cnt = 0;

        try
        {
            for( com.daltedex.phoneservice.net.UDPListItem item : udpList )
            {
                // A host that cannot be resolved throws here and is caught by the generic handler,
                // so one bad entry aborts the whole lookup with null.
                InetAddress addr = InetAddress.getByName( item.getIp() );

                sendPacket[cnt++] = new DatagramPacket( sendBuf,
                                                        sendBuf.length,
                                                        addr,
                                                        item.getPort() );

                TLog.v( "Ravelo", "udp adress :" + addr.getHostAddress() + ":" + item.getPort() );
            }
        }
        catch( IllegalArgumentException e )
        {
            Log.e( "Ravelo", "address error:" );
            e.printStackTrace();
            client.close();
            return null;
        }
        catch( Exception e )
        {
            Log.e( "Ravelo", "Exception error" );
            e.printStackTrace();
            client.close();
            return null;
        }

        client.setSoTimeout( UDP_TIMEOUT );

        try
        {
            // A bind failure is only logged; execution continues to the sends.
            client.bind( null );
        }
        catch( SocketException e )
        {
            e.printStackTrace();
        }

        try
        {
            // All requests go out before any receive, so the reply taken is whichever valid one
            // arrives first, from any server.
            for( int i = 0; i < listNumber; i++ )
            {
                //send udps
                if( TLog.DBG ) TLog.v( "Ravelo", "send udp message : " + i );
                client.send( sendPacket[i] );
            }
        }
        catch( IOException e )
        {
            // The socket is closed before rethrowing so a failed send leaves nothing open.
            client.close();
            throw e;
        }

        //receive datagram
        byte[] recvBuf = new byte[1420];
        // One buffer is reused for every receive. Bytes of a datagram beyond its 1420 bytes are
        // dropped, which can make the protobuf parse fail.
        DatagramPacket recvPacket = new DatagramPacket( recvBuf, recvBuf.length );

        DatagramPacket ret = null;

        try
        {
            // Replies that parse to null, such as a malformed packet or one of the wrong request
            // type, are ignored, and the socket keeps waiting.
            do
            {
                client.receive( recvPacket );
            }
            while( parseProtobuf( recvPacket ) == null );

            ret = recvPacket;
            client.close();
            if( TLog.DBG ) TLog.v( "Ravelo", "ret is : " + ret.getAddress().getHostAddress() + ":" + ret.getPort() );
        }
        catch( SocketTimeoutException e )
        {
            // A timeout yields null; the finally block still closes the socket. Other IOExceptions
            // from receive propagate after the close.
            Log.v( "Ravelo", "UDP send timeout" );
            e.printStackTrace();
            return null;
        }
        finally
        {
            client.close();
        }

        return ret;
    }

    /**
     * Null means the packet is unusable, which prepareUDP treats as "keep waiting". A result with
     * no detail and the extra true flag is built when the envelope has no payload or the data list
     * is empty. An incomplete answer gets the two-argument form, and otherwise the detail comes
     * from the first data entry. Any exception is turned into null.
     */
    private static
    UDPCallerIdResult
    parseProtobuf( DatagramPacket packet )
    {
        try
        {
            if( packet == null || packet.getLength() == 0 )
            {
                Log.e( "Ravelo", "return packet null" );
                return null;
            }

            // getData() returns the whole receive buffer, so only the first getLength() bytes are
            // copied; trailing stale bytes would corrupt the parse.
            byte[] parArray = new byte[packet.getLength()];
            if( TLog.DBG ) TLog.v( "Ravelo", "packet length:" + packet.getLength() );
            // Host address and port joined with a colon identify the answering server in the
            // result.
            String ip = packet.getAddress().getHostAddress() + ":" + packet.getPort();
            System.arraycopy( packet.getData(), 0, parArray, 0, packet.getLength() );

            Callerid.ReturnData allRetData = Callerid.ReturnData.parseFrom( parArray );

            // Both tests are needed because getReqType() returns the enum default when the field
            // is absent, and that default alone must not count as a match.
            if( allRetData.getReqType() != Callerid.Req_Type.CALLERID || !allRetData.hasReqType() )
            {
                Log.e( "Ravelo", "return ReqType null" );
                return null;
            }

            if( !allRetData.hasRedata() )
            {
                Log.v( "Ravelo", "return data null" );
                return new UDPCallerIdResult( ip, null, true );
            }

            // The payload is a serialized message nested inside the envelope, so it is parsed in a
            // second step.
            Callerid.CallerIDInfoReturn_OEM callerIDInfoReturn = Callerid.CallerIDInfoReturn_OEM.parseFrom( allRetData.getRedata()
                                                                                                                       .toByteArray() );

            if( TLog.DBG ) TLog.v( "Ravelo", "callerID info return size:" + callerIDInfoReturn.getDataCount() );

            TLog.v( "Ravelo", "callerID info is " + ( callerIDInfoReturn.getComplete() ? "complete" : "not complete" ) );

            if( ! callerIDInfoReturn.getComplete() )
            {
                return new UDPCallerIdResult( ip, null );
            }

            if( callerIDInfoReturn.getDataCount() == 0 )
            {
                return new UDPCallerIdResult( ip, null, true );
            }
            else
            {
                // Only the first entry is used; any further entries are ignored.
                Callerid.CallerIDInfoReturn_OEM.Data returnData = callerIDInfoReturn.getData( 0 );
                if( TLog.DBG )
                    TLog.v(
                            "Ravelo",
                            "\nshop   :" + returnData.getShopName() + "\n" + "classify   :"
                                    + returnData.getClassifyType() + "\n" + "shopUrl   :"
                                    + returnData.getShopLogo() + "\n" + "marked   :" + returnData.getMarkCount()
                                    + "\n" + "verified   :" + Boolean.valueOf( returnData.getVerifyType() ) + "\n" + "verified bool   :"
                                    + ( returnData.getVerifyType() != null && !returnData.getVerifyType().isEmpty()
                            ) + "\n" + "reference   :" + returnData.getReference() + "\n" + "commercial   :"
                                    + returnData.getCommercial() + "\n" + "externalLink   :"
                                    + returnData.getSlots().getWebsite().getExternalLink() + "\nauthType   :"
                                    + returnData.getAuthType() + "\nwarning   :" + returnData.getWarning()
                            + "\n" + "version   :" + returnData.getVersion()
                           );

                // buildCallerIdDetail returns null after a JSONException, so the result can carry
                // a null detail even for a complete answer.
                return new UDPCallerIdResult( ip, buildCallerIdDetail( returnData ) );
            }

        }
        catch( InvalidProtocolBufferException e )
        {
            e.printStackTrace();
            return null;
        }
        catch( Exception e )
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The request has two layers. The caller-ID request, carrying one phone number, the stored
     * "phone_service_cookie" token and the survey flag, is serialized to bytes and set as the req
     * field of the outer Request.
     */
    private static
    Callerid.Request
    reqBuilder( String phone, boolean bSurvey )
    {
        Callerid.Request.Builder ret = Callerid.Request.newBuilder();

        Callerid.Callerid_Request.Builder retByte = Callerid.Callerid_Request.newBuilder();
        retByte.addPhones( phone );
        retByte.setAuthToken( PrefUtil.getKeyString( "phone_service_cookie" ) );
        retByte.setNeedSlots( true );
        retByte.setSurvey( bSurvey );
        retByte.setNeedAdvertisement( true );
        retByte.setNeedPromotion( true );
        retByte.setVersion( Integer.valueOf( "55621" ) );
        retByte.setServiceType( Callerid.Callerid_Request.Service_Type.OEM );
        ret.setReq( retByte.build().toByteString() );
        return ret.build();
    }

    private static
    String
    strIsNull( String str )
    {
        // Treats empty and null alike. "" gives null, null gives null, and "abc" stays "abc";
        // checking "".equals first never dereferences a null str.
        return ( ( "".equals( str ) || str == null ) ) ? null : str;
    }

    /**
     * Protobuf getters return default instances for absent sub-messages, so the grade, slot and
     * promotion values here are never null. A serialized size of zero is what marks a sub-message
     * as empty below.
     */
    private static
    CallerIdDetailEntity
    buildCallerIdDetail( Callerid.CallerIDInfoReturn_OEM.Data data )
    {
        Callerid.Grade gradeData = data.getGrade();
        Callerid.Slot slotData = data.getSlots();
        Callerid.Promotion promotionData = data.getPromotion();
        try
        {
            // The caller counts as VIP only for the auth types "famous" and "partner".
            boolean isVip = ( "famous".equals( data.getAuthType() ) || "partner".equals( data.getAuthType() ) );
            // JSONObject.put is the only source of the caught JSONException. The grade is always
            // built, even from a default Grade.
            GradeEntity grade = new GradeEntity( gradeData.getGType(), gradeData.getRating(), new JSONObject().put( "business_id", gradeData.getBusinessId() ) );
            if( TLog.DBG ) TLog.v( "Ravelo", "CallerIdDetail grade: " + gradeData.getGType() + " " + gradeData.getRating() );
            ArrayList<AdvertisementEntity> advertisement = new ArrayList<AdvertisementEntity>();
            for( int i = 0; i < data.getAdvertisementsCount(); i++ )
            {
                Callerid.Advertisement advertisementData = data.getAdvertisements( i );
                // The banner image URI fills both image arguments, and the id is always 0.
                advertisement.add( new AdvertisementEntity( 0, advertisementData.getTitle(), advertisementData.getSubTitle(),
                                                            Uri.parse( advertisementData.getBannerImage() ),
                                                            Uri.parse( advertisementData.getBannerImage() ),
                                                            new CTUrl( advertisementData.getFullLink() ) ) );

            }

            PromotionInfoEntity promotionInfo = null;
            // An empty promotion message leaves promotionInfo null, which later becomes a null
            // promotion array.
            if( promotionData.getSerializedSize() != 0 )
            {
                promotionInfo = new PromotionInfoEntity(
                        strIsNull( promotionData.getShortName() ),
                        strIsNull( promotionData.getLongRecomm() ),
                        strIsNull( promotionData.getColor() )
                );
            }

            ArrayList<ExtraServiceEntity> extraServices = new ArrayList<ExtraServiceEntity>();
            // Extra services are appended in a fixed order: period, official site, address,
            // phones, then coupons.
            if( slotData.getPeriod() != null && !"".equals( slotData.getPeriod() ) )
            {
                extraServices.add( new ExtraServiceEntity( "period",
                                                           strIsNull( slotData.getPeriod() ),
                                                           null, null, strIsNull( data.getPhone() ), 0, 0, null, null, null, null, null ) );
                if( TLog.DBG ) TLog.v( "Ravelo", "CallerIdDetail period: " + slotData.getPeriod() );

            }
            if( slotData.getWebsite().getSerializedSize() != 0 )
            {
                extraServices.add( new ExtraServiceEntity( "officialsite",
                                                           strIsNull( slotData.getWebsite().getTitle() ),
                                                           strIsNull( slotData.getWebsite().getSubTitle() ),
                                                           null, strIsNull( data.getPhone() ), 0, 0, null,
                                                           new CTUrl( slotData.getWebsite().getExternalLink() ), null, null, null ) );
                if( TLog.DBG ) TLog.v( "Ravelo", "CallerIdDetail officialsite: " + slotData.getWebsite().getTitle() );
            }
            if( slotData.getAddr().getSerializedSize() != 0 )
            {
                // Latitude and longitude come from the address location sub-message and are 0 when
                // it is absent.
                extraServices.add( new ExtraServiceEntity( "address",
                                                           strIsNull( slotData.getAddr().getAddress() ), null, null, strIsNull( data.getPhone() ), slotData.getAddr().getLoc().getLat(),
                                                           slotData.getAddr().getLoc().getLng(), null, null, null, null, null ) );
                if( TLog.DBG ) TLog.v( "Ravelo", "CallerIdDetail address: " + slotData.getAddr().getAddress() );
            }
            // Each listed phone becomes its own "phone" entry.
            for( int i = 0; i < slotData.getPhonesCount(); i++ )
            {
                Callerid.PhoneNumber phoneNumber = slotData.getPhones( i );
                extraServices.add( new ExtraServiceEntity( "phone", strIsNull( phoneNumber.getPhone() ),
                                                           null, null, strIsNull( data.getPhone() ), 0, 0, null, null, null, null, null ) );
                if( TLog.DBG ) TLog.v( "Ravelo", "CallerIdDetail phone: " + phoneNumber.getPhone() );
            }
            for( int i = 0; i < slotData.getCouponsCount(); i++ )
            {
                Callerid.Coupon coupon = slotData.getCoupons( i );
                // The remap looks at the original type. A "site" coupon becomes "website", while
                // "website" becomes "officialsite"; a "site" coupon is not remapped twice.
                String couponType = coupon.getCouponType();
                if( "site".equals( coupon.getCouponType() ) )
                    couponType = "website";
                else if( "website".equals( coupon.getCouponType() ) )
                    couponType = "officialsite";
                String navigateLink = coupon.getExternalLink();
                // For coupon, deal and website types (the last after remapping, so originally
                // "site"), a non-empty internal link wins over the external link. All other types
                // keep the external link.
                if( "coupon".equals( couponType ) || "deal".equals( couponType ) || "website".equals( couponType ) )
                {
                    if( !coupon.getInternalLink().isEmpty() )
                        navigateLink = coupon.getInternalLink();
                    else
                        navigateLink = coupon.getExternalLink();
                }

                extraServices.add( new ExtraServiceEntity( strIsNull( couponType ),
                                                           strIsNull( coupon.getTitle() ), strIsNull( coupon.getSubTitle() ), strIsNull( coupon.getContent() ),
                                                           strIsNull( data.getPhone() ), 0, 0, Uri.parse( coupon.getIcon() ), new CTUrl( navigateLink ), null,
                                                           strIsNull( coupon.getSource() ), null ) );
                if( TLog.DBG ) TLog.v( "Ravelo", "CallerIdDetail coupon: " + coupon.getTitle() + " " + coupon.getContent() );
            }

            // The lists are copied into arrays because the entity constructor takes arrays.
            AdvertisementEntity[] advertisementArray = new AdvertisementEntity[advertisement.size()];
            advertisementArray = advertisement.toArray( advertisementArray );
            ExtraServiceEntity[] extraServiceArray = new ExtraServiceEntity[extraServices.size()];
            extraServiceArray = extraServices.toArray( extraServiceArray );

            // "Verified" means any non-empty verify type. A logo URI is parsed only for a
            // non-empty logo, and survey info is built only when the survey message is non-empty.
            return new CallerIdDetailEntity(
                    data.getVersion(),
                    strIsNull( data.getPhone() ),
                    strIsNull( data.getShopName() ),
                    strIsNull( data.getClassifyType() ), isVip,
                    data.getVerifyType() != null && !data.getVerifyType().isEmpty(),
                    null == strIsNull( data.getShopLogo() ) ? null : Uri.parse( data.getShopLogo() ),
                    null,
                    strIsNull( data.getWarning() ),
                    data.getMarkCount(),
                    data.getSurvey().getSerializedSize() != 0
                            ? new SurveyInfoEntity( data.getSurvey().getSystemName(), data.getSurvey().getSystemTag() )
                            : null
                    ,
                    new GradeEntity[] { grade },
                    null,
                    promotionInfo == null ? null : new PromotionInfoEntity[] { promotionInfo },
                    advertisementArray,
                    extraServiceArray
            );

        }
        catch( JSONException e )
        {
            e.printStackTrace();
        }

        // Reached only after a JSONException from building the grade.
        return null;
    }

}

package com.melteno.sdk;

import com.adjust.sdk.Util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamField;
import java.io.Serializable;

import org.json.JSONObject;

public class TrackingAttribution implements Serializable {

    public String result;
    public String spreadurl;
    public String spreadname;
    public String channel;
    public long clicktime;
    public String ua;
    public String uip;
    public String planid;
    public String groupid;
    public String csite;
    public String ctype;
    public String creativeid;
    public String subchannel;
    public String planname;
    public String groupname;
    public String creativename;
    public String vid;
    public String accountid;

    /**
     * Keep this at 1L. Changing it makes previously stored instances unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * This list fixes the serialized form. A field added to the class is not persisted until it is
     * listed here with the same name and type.
     */
    private static final ObjectStreamField[] serialPersistentFields = {
            new ObjectStreamField("result", String.class),
            new ObjectStreamField ( "spreadurl" , String . class ),
            new ObjectStreamField ( "spreadname" , String . class ),
            new ObjectStreamField ( "channel" , String . class ),
            new ObjectStreamField ( "clicktime" , long . class ),
            new ObjectStreamField ( "ua" , String . class ),
            new ObjectStreamField ( "uip" , String . class ),
            new ObjectStreamField ( "planid" , String . class ),
            new ObjectStreamField ( "groupid" , String . class ),
            new ObjectStreamField ( "csite" , String . class ),
            new ObjectStreamField ( "ctype" , String . class ),
            new ObjectStreamField ( "creativeid" , String . class ),
            new ObjectStreamField ( "subchannel" , String . class ),
            new ObjectStreamField ( "planname" , String . class ),
            new ObjectStreamField ( "groupname" , String . class ),
            new ObjectStreamField ( "creativename" , String . class ),
            new ObjectStreamField ( "vid" , String . class ),
            new ObjectStreamField ( "accountid" , String . class )
    };


    public static TrackingAttribution fromJson(JSONObject jsonObject) {
        // Null input gives null rather than an empty attribution.
        if (null == jsonObject) return null;
        TrackingAttribution adjustAttribution = new TrackingAttribution ();
        // optString yields "" and optLong yields 0 for absent keys, so a parsed instance never
        // holds null fields. A missing clicktime reads as 0.
        adjustAttribution.result = jsonObject.optString ( "result" );
        adjustAttribution.spreadurl = jsonObject.optString ( "spreadurl" );
        adjustAttribution.spreadname = jsonObject.optString ( "spreadname" );
        adjustAttribution.channel = jsonObject.optString ( "channel" );
        adjustAttribution.clicktime = jsonObject.optLong ( "clicktime" );
        adjustAttribution.ua = jsonObject.optString ( "ua" );
        adjustAttribution.uip = jsonObject.optString ( "uip" );
        adjustAttribution.planid = jsonObject.optString ( "planid" );
        adjustAttribution.groupid = jsonObject.optString ( "groupid" );
        adjustAttribution.csite = jsonObject.optString ( "csite" );
        adjustAttribution.ctype = jsonObject.optString ( "ctype" );
        adjustAttribution.creativeid = jsonObject.optString ( "creativeid" );
        adjustAttribution.subchannel = jsonObject.optString ( "subchannel" );
        adjustAttribution.planname = jsonObject.optString ( "planname" );
        adjustAttribution.groupname = jsonObject.optString ( "groupname" );
        adjustAttribution.creativename = jsonObject.optString ( "creativename" );
        adjustAttribution.vid = jsonObject.optString ( "vid" );
        adjustAttribution.accountid = jsonObject.optString ( "accountid" );
        return adjustAttribution;
    }

    @Override
    public String toString() {
        // clicktime is left out of this text. There are 17 placeholders for 17 arguments, and
        // adding a field means extending both in the same order.
        return Util.formatString("result:%s spreadurl:%s spreadname:%s channel:%s  ua:%s uip:%s planid:%s groupid:%s csite:%s ctype:%s creativeid:%s planname:%s subchannel:%s groupname:%s creativename:%s vid:%s accountid:%s", result,spreadurl,spreadname,channel,ua,uip,planid,groupid,csite,ctype,creativeid,planname,subchannel,groupname,creativename,vid,accountid);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Default handling writes exactly the fields in serialPersistentFields.
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();

    }
}

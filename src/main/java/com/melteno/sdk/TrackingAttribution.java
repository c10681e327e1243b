/*
 * Holds one attribution record with channel, plan, group and creative details, built from a JSON
 * object by fromJson and printed through toString. It is Serializable, and serialPersistentFields
 * names exactly which fields the default mechanism writes and reads, so writeObject and readObject
 * only delegate to the defaults.
 */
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
     * Fixed at 1, so stored records stay readable only while the persistent fields below remain
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Lists all 18 fields by name and type; each entry must match a declared field, and a field
     * left off this list would not be serialized.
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
        // A null input yields null rather than an empty record, so callers must check the result.
        if (null == jsonObject) return null;
        TrackingAttribution attribution = new TrackingAttribution ();
        // optString gives an empty string for a missing key, so {"channel":"x"} produces channel
        // "x" and result "", and no String field is left null.
        attribution.result = jsonObject.optString ( "result" );
        attribution.spreadurl = jsonObject.optString ( "spreadurl" );
        attribution.spreadname = jsonObject.optString ( "spreadname" );
        attribution.channel = jsonObject.optString ( "channel" );
        // optLong falls back to 0 when clicktime is absent or cannot be read as a number.
        attribution.clicktime = jsonObject.optLong ( "clicktime" );
        attribution.ua = jsonObject.optString ( "ua" );
        attribution.uip = jsonObject.optString ( "uip" );
        attribution.planid = jsonObject.optString ( "planid" );
        attribution.groupid = jsonObject.optString ( "groupid" );
        attribution.csite = jsonObject.optString ( "csite" );
        attribution.ctype = jsonObject.optString ( "ctype" );
        attribution.creativeid = jsonObject.optString ( "creativeid" );
        attribution.subchannel = jsonObject.optString ( "subchannel" );
        attribution.planname = jsonObject.optString ( "planname" );
        attribution.groupname = jsonObject.optString ( "groupname" );
        attribution.creativename = jsonObject.optString ( "creativename" );
        attribution.vid = jsonObject.optString ( "vid" );
        attribution.accountid = jsonObject.optString ( "accountid" );
        return attribution;
    }

    @Override
    public String toString() {
        // clicktime is left out of the text; planname is listed before subchannel, but each label
        // still pairs with its own value.
        return Util.formatString("result:%s spreadurl:%s spreadname:%s channel:%s  ua:%s uip:%s planid:%s groupid:%s csite:%s ctype:%s creativeid:%s planname:%s subchannel:%s groupname:%s creativename:%s vid:%s accountid:%s", result,spreadurl,spreadname,channel,ua,uip,planid,groupid,csite,ctype,creativeid,planname,subchannel,groupname,creativename,vid,accountid);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Writes the fields in serialPersistentFields; anything written here after the defaults
        // must be read back in the same order in readObject.
        out.defaultWriteObject();
    }

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();

    }
}

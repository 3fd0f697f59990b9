/*
 * Handles a type-2 message whose display type, title, content, image URL and download URL come
 * from JSON. show reports status 995 first and then routes by display type. Type 0 goes to the
 * service only while the network is connected, type 1 goes to ActionDispatcher, and any other
 * value is only logged. parseJson reads these fields itself and does not call the base parse.
 */
package cn.jpush.android.action;

import android.content.Context;

import cn.jpush.android.api.ActionDispatcher;
import cn.jpush.android.service.ServiceInterface;
import cn.jpush.android.util.DeviceUtils;
import cn.jpush.android.util.PushLogger;

import org.json.JSONObject;

public final class ServicePushAction extends PushMessage
{

    /**
     * Only the message type is set; every parsed field stays at its Java default until parseJson
     * runs.
     */
    public ServicePushAction()
    {
        messageType = 2;
    }

    @Override
    public final void show(Context context)
    {
        PushLogger.trace();
        // The 995 report comes before any routing, so it is sent even when the device is offline
        // or the display type is unknown.
        ServiceInterface.reportStatus(messageId, 995, context);
        if(displayType == 0)
        {
            // When offline, the message is dropped after the report, with nothing queued for
            // later.
            if(DeviceUtils.isNetworkConnected(context))
                ServiceInterface.processMessage(context, this);
            return;
        }
        if(displayType == 1)
        {
            ActionDispatcher.dispatch(context, this);
            return;
        }
        // Display types other than 0 and 1 produce only a warning, so nothing is shown.
        StringBuilder stringbuilder = new StringBuilder(STRINGS[0]);
        stringbuilder.append(displayType).toString();
        PushLogger.warn();
    }

    @Override
    public final boolean parseJson(Context context, JSONObject jsonobject)
    {
        PushLogger.trace();
        // Each absent key gives a fallback, 0 for the display type and an empty string for the
        // text fields, so an empty JSON object still parses.
        displayType = jsonobject.optInt(STRINGS[4], 0);
        title = jsonobject.optString(STRINGS[1], "");
        content = jsonobject.optString(STRINGS[5], "");
        imageUrl = jsonobject.optString(STRINGS[3], "");
        downloadUrl = jsonobject.optString(STRINGS[2], "");
        // Returns true whatever the JSON held, and base-class fields are not filled here because
        // super.parseJson is not called.
        return true;
    }

    public String title;
    public String imageUrl;
    public String downloadUrl;
    /**
     * No method in this class assigns extra.
     */
    public String extra;
    public String content;
    /**
     * 0 routes to the service and 1 to the dispatcher; show only logs any other value.
     */
    public int displayType;
    /**
     * Six entries: index 0 is the warning prefix and indexes 1 to 5 are the JSON keys read in
     * parseJson.
     */
    private static final String STRINGS[];

    /**
     * States -1 through 4 fill slots 0 through 5 in turn, each slot XORed with five key values
     * cycled by position; STRINGS is set only after slot 5.
     */
    static
    {
        // decode the obfuscated string table
        String table[] = new String[6];
        String encoded = "";
        int state = -1;
        int slot = 0;
        outer:
        while(true)
        {
            char chars[] = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int decoding;
            if(length <= 1)
            {
                pos = 0;
                decoding = 1;
            } else
            {
                pos = 0;
                decoding = 0;
            }
            while(true)
            {
                if(decoding != 0)
                {
                    int next = pos;
                    while(true)
                    {
                        char ch = chars[pos];
                        int keyIndex = next % 5;
                        chars[pos] = (char)(ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 21 : 87 : 61 : 96 : 38));
                        next++;
                        if(length != 0)
                            break;
                        pos = length;
                    }
                    pos = next;
                    decoding = 0;
                    continue;
                }
                if(length <= pos)
                {
                    String decoded = (new String(chars)).intern();
                    if(state != 0)
                    {
                        if(state != 1)
                        {
                            if(state != 2)
                            {
                                if(state != 3)
                                {
                                    if(state != 4)
                                    {
                                        table[slot] = decoded;
                                        encoded = "";
                                        state = 0;
                                        slot = 1;
                                        break;
                                    }
                                    table[slot] = decoded;
                                    STRINGS = table;
                                    break outer;
                                }
                                table[slot] = decoded;
                                slot = 5;
                                encoded = "";
                                state = 4;
                                break;
                            }
                            table[slot] = decoded;
                            encoded = "";
                            state = 3;
                            slot = 4;
                            break;
                        }
                        table[slot] = decoded;
                        encoded = "";
                        state = 2;
                        slot = 3;
                        break;
                    }
                    table[slot] = decoded;
                    encoded = "";
                    state = 1;
                    slot = 2;
                    break;
                }
                decoding = 1;
            }
        }
    }

}

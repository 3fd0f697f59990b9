/*
 * Handles a type-3 message that opens an activity, choosing how to open it from a launch mode read
 * out of the message JSON. parseJson runs the base parse and then reads launchMode, so it must run
 * before show for the mode to apply. show first asks ActionUtils whether the target needs the
 * service; if not, launchMode picks between starting an intent built by DeviceUtils and going
 * through ActionDispatcher.
 */
package cn.jpush.android.action;

import android.content.Context;

import cn.jpush.android.api.ActionDispatcher;
import cn.jpush.android.service.ServiceInterface;
import cn.jpush.android.util.DeviceUtils;
import cn.jpush.android.util.PushLogger;

import org.json.JSONObject;

public final class ActivityPushAction extends BaseNotification
{

    /**
     * Fixes the message type at 3 and starts with no extra data, so only a later parse fills the
     * message fields.
     */
    public ActivityPushAction()
    {
        messageType = 3;
        extraData = null;
    }

    @Override
    public final void show(Context context)
    {
        PushLogger.trace();
        // The service check comes before the launch-mode switch, so a target that needs service
        // handling is never started as an activity, whatever launchMode holds.
        if(ActionUtils.needsServiceHandling(targetName, targetParam, context))
        {
            ServiceInterface.processMessage(context, this);
            return;
        }
        // Mode 1 starts the activity straight from the prepared intent, with no dispatcher step.
        if(launchMode == 1)
        {
            context.startActivity(DeviceUtils.createMessageIntent(context, this, true));
            return;
        }
        // Mode 0 is also what parseJson stores when the key is absent, so a message without the
        // key takes this dispatcher path.
        if(launchMode == 0)
        {
            ActionDispatcher.dispatchWithFlags(context, this, true, true);
            return;
        }
        // Any mode other than 0 or 1 is only logged as a warning, and the message is not shown.
        StringBuilder stringbuilder = new StringBuilder(STRINGS[1]);
        stringbuilder.append(launchMode).toString();
        PushLogger.warn();
    }

    @Override
    public final boolean parseJson(Context context, JSONObject jsonobject)
    {
        PushLogger.trace();
        // The base parse runs first, and its result is what gets returned; launchMode is read even
        // when that result is false.
        boolean flag = super.parseJson(context, jsonobject);
        launchMode = jsonobject.optInt(STRINGS[0], 0);
        return flag;
    }

    /**
     * Two entries filled once at class load: index 0 is the JSON key for the launch mode and index
     * 1 the warning prefix.
     */
    private static final String STRINGS[];

    /**
     * Each pass turns the pending text into chars, XORs every char with one of five key values
     * chosen by position mod 5, and interns the result into table[slot]; state -1 fills slot 0,
     * then state 0 fills slot 1 and publishes the table.
     */
    static
    {
        // decode the obfuscated string table
        String table[] = new String[2];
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
                        chars[pos] = (char)(ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 69 : 127 : 95 : 18 : 93));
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
                decoding = 1;
            }
        }
    }

}

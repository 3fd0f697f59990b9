/*
 * Worker thread that delivers one push message, fetching its content over HTTP first when the
 * config record asks for it. run checks the config record's action type and type code, then either
 * dispatches at once or downloads the content in up to four tries. After a download it fetches the
 * message resources, saves the content to local storage and points message.localUrl at the saved
 * file before dispatching. Each outcome is reported through ServiceInterface by status code: 995
 * when dispatched, 996 for a bad URL and 1014 for a failed download, resource fetch or save.
 */
package cn.jpush.android.action;

import android.content.Context;

import cn.jpush.android.api.ActionDispatcher;
import cn.jpush.android.service.ServiceInterface;
import cn.jpush.android.util.DeviceUtils;
import cn.jpush.android.util.FileUtils;
import cn.jpush.android.util.HttpSender;
import cn.jpush.android.util.PushLogger;
import cn.jpush.android.util.StorageUtil;

final class PushTaskThread extends Thread
{

    /**
     * The config record decides the path taken, and the message record is the one downloaded,
     * rewritten and dispatched; both are kept for run to use.
     */
    PushTaskThread(PushRecord configRecord, Context context, PushRecord messageRecord)
    {
        config = configRecord;
        appContext = context;
        message = messageRecord;
    }

    @Override
    public final void run()
    {
        // Action type 1 skips all download checks: the config record itself is reported as 995 and
        // dispatched.
        if(config.actionType == 1)
        {
            ServiceInterface.reportStatus(config.messageId, 995, appContext);
            ActionDispatcher.dispatch(appContext, config);
            return;
        } else
        {
            // A type code that is empty or longer than one character ends the thread with no
            // status report, so only a single-character code goes on.
            if(config.typeCode.equals(""))
                return;
            if(config.typeCode.length() > 1)
                return;
            // Any action type other than 0 or 1 is only logged as a warning.
            if(config.actionType != 0)
            {
                StringBuilder stringbuilder = new StringBuilder(STRINGS[0]);
                stringbuilder.append(config.actionType).toString();
                PushLogger.warn();
                return;
            }
        }
        String messageId = message.messageId;
        String url = message.url;
        // When no download is needed, the message is reported and dispatched as it came.
        if(!config.needsDownload)
        {
            ServiceInterface.reportStatus(messageId, 995, appContext);
            ActionDispatcher.dispatch(appContext, message);
            return;
        }
        // A URL that fails the check is reported as 996 and the message is never dispatched.
        if(!ActionUtils.isValidUrl(url))
        {
            ServiceInterface.reportStatus(messageId, 996, appContext);
            return;
        }
        String content = null;
        boolean result = false;
        // try the download up to four times
        for(int i = 0; i < 4; i++)
        {
            // Each try passes 5 and 5000L to HttpSender; the loop stops at the first response that
            // is not invalid, which is left in content.
            content = HttpSender.getString(url, 5, 5000L);
            if(!HttpSender.isInvalid(content))
            {
                result = true;
                break;
            }
        }

        // After four invalid responses, a 1014 status goes out along with a 1021 detail that
        // carries the device JSON built with the URL.
        if(!result)
        {
            PushLogger.warn();
            ServiceInterface.reportStatus(messageId, 1014, appContext);
            ServiceInterface.reportStatusDetail(messageId, 1021, DeviceUtils.buildDeviceJson(appContext, url), appContext);
            return;
        }
        String baseUrl = url.substring(0, 1 + url.lastIndexOf(""));
        // Resources are always fetched, but a failed fetch stops delivery only when the config
        // record sets requiresResources; otherwise the page is still saved and dispatched.
        boolean resourcesLoaded = PushMessage.downloadResources(message.resources, appContext, baseUrl, messageId, message.usesUserDir());
        if(config.requiresResources && !resourcesLoaded)
        {
            PushLogger.warn();
            ServiceInterface.reportStatus(messageId, 1014, appContext);
            return;
        }

        StringBuilder stringbuilder;
        String filePath;
        // The save path depends on the message: user-dir messages get the user directory, the
        // message id and the STRINGS[2] suffix, while the rest get the files subdirectory and the
        // bare id.
        if(message.usesUserDir())
        {
            stringbuilder = new StringBuilder();
            stringbuilder.append(StorageUtil.getUserDir(appContext, messageId));
            stringbuilder.append(messageId);
            stringbuilder.append(STRINGS[2]);
        } else
        {
            stringbuilder = new StringBuilder();
            stringbuilder.append(StorageUtil.getFilesSubDir(appContext, messageId));
            stringbuilder.append(messageId);
        }
        filePath = stringbuilder.toString();
        // On a good save, localUrl becomes the STRINGS[1] prefix followed by the file path, so the
        // dispatched message points at the local copy; a failed save is reported as 1014 with no
        // dispatch.
        if(FileUtils.saveToFile(filePath, content, appContext))
        {
            StringBuilder localUrlBuilder = new StringBuilder(STRINGS[1]);
            localUrlBuilder.append(filePath);
            message.localUrl = localUrlBuilder.toString();
            ServiceInterface.reportStatus(messageId, 995, appContext);
            ActionDispatcher.dispatch(appContext, message);
            return;
        } else
        {
            ServiceInterface.reportStatus(messageId, 1014, appContext);
            return;
        }
    }

    final PushRecord config;
    final Context appContext;
    final PushRecord message;
    /**
     * Three entries: index 0 is the warning prefix, index 1 the prefix for the local URL and index
     * 2 the suffix for user-dir file names.
     */
    private static final String STRINGS[];

    /**
     * Slots are filled in order as state moves from -1 to 0 to 1, each result XORed with five key
     * values cycled by position; the table is published only after slot 2 is written.
     */
    static
    {
        // decode the obfuscated string table
        String table[] = new String[3];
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
                        chars[pos] = (char)(ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 49 : 52 : 14 : 15 : 122));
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

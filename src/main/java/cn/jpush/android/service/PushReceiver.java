/*
 * Handles the broadcasts this push client listens for, and only while JPushConfig reports push as
 * enabled for the application context. onReceive compares the intent action against entries of
 * stringTable and picks one branch. The branches cover restarting the service, reacting to a
 * package being added or removed, opening an installer for a downloaded message, handling
 * notification and toast actions, and tracking connectivity changes. The branches share static
 * state: NetworkState.connected, CounterStats counters, and pendingMessage, which is dispatched
 * once the network comes back.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.JPushConfig;
import cn.jpush.android.action.ActionUtils;
import cn.jpush.android.action.BaseNotification;
import cn.jpush.android.action.MessageLookup;
import cn.jpush.android.action.NotificationData;
import cn.jpush.android.action.PushMessage;
import cn.jpush.android.api.ActionDispatcher;
import cn.jpush.android.util.ConfigStore;
import cn.jpush.android.util.CounterStats;
import cn.jpush.android.util.DeviceUtils;
import cn.jpush.android.util.PushLogger;
import cn.jpush.android.util.StorageUtil;
import cn.jpush.android.util.StringUtils;

import java.io.File;

public class PushReceiver
  extends BroadcastReceiver
{
  /**
   * Holds 42 entries, filled once by the static initializer. Every action name, extra key and
   * piece of toast text used by onReceive is read from it by index, so each index must keep
   * pointing at the same entry.
   */
  private static final String[] stringTable;
  /**
   * Static and shared across receiver instances; the static initializer sets it to null. The
   * CONNECTED branch of onReceive passes it to ActionDispatcher.dispatchPending and does not clear
   * it.
   */
  public static PushMessage pendingMessage;
  
  // Decodes the XOR-masked string table.
  static
  {
    // Sized to the 42 slots the switch writes: the default branch fills slot 0, then cases 0 to 40
    // fill slots 1 to 41.
    String[] arrayOfString = new String[42];
    String str = "";
    // i starts at -1 so that the first decoded string takes the default branch. That branch stores
    // it in slot 0 and sets i=0, j=1. From then on, case k stores into slot j and moves on to
    // i=k+1, j=k+2.
    int i = -1;
    int j = 0;
    outer:
    while (true)
    {
      char[] arrayOfChar = str.toCharArray();
      int length = arrayOfChar.length;
      int pos;
      int decoding;
      // A one-character string enters masking directly. Longer strings first pass the length check
      // below with decoding=0, which then switches to masking.
      if (length == 1) {
        pos = 0;
        decoding = 1;
      } else {
        pos = 0;
        decoding = 0;
      }
      while (true)
      {
        if (decoding != 0) {
          int k = pos;
          while (true)
          {
            char ch = arrayOfChar[pos];
            // The mask is chosen by the running index modulo 5: remainders 0, 1, 2, 3 and 4 use
            // 110, 34, 101, 56 and 115. For example, index 7 gives remainder 2, so that character
            // is XORed with 101.
            int key = k % 5;
            arrayOfChar[pos] = (char) (ch ^ (key != 0 ? key != 1 ? key != 2 ? key != 3 ? 115 : 56 : 101 : 34 : 110));
            k++;
            if (length != 0) {
              break;
            }
            pos = length;
          }
          pos = k;
          decoding = 0;
          continue;
        }
        if (length <= pos) {
          // Once pos reaches the string length, the masked characters become a String. Interning
          // it makes equal strings share one instance.
          String decoded = new String(arrayOfChar).intern();
          switch (i)
          {
          case 0:
            arrayOfString[j] = decoded;
            str = "";
            i = 1;
            j = 2;
            break;
          case 1:
            arrayOfString[j] = decoded;
            str = "";
            i = 2;
            j = 3;
            break;
          case 2:
            arrayOfString[j] = decoded;
            str = "";
            i = 3;
            j = 4;
            break;
          case 3:
            arrayOfString[j] = decoded;
            str = "";
            i = 4;
            j = 5;
            break;
          case 4:
            arrayOfString[j] = decoded;
            str = "";
            i = 5;
            j = 6;
            break;
          case 5:
            arrayOfString[j] = decoded;
            str = "";
            i = 6;
            j = 7;
            break;
          case 6:
            arrayOfString[j] = decoded;
            str = "";
            i = 7;
            j = 8;
            break;
          case 7:
            arrayOfString[j] = decoded;
            str = "";
            i = 8;
            j = 9;
            break;
          case 8:
            arrayOfString[j] = decoded;
            str = "";
            i = 9;
            j = 10;
            break;
          case 9:
            arrayOfString[j] = decoded;
            str = "";
            i = 10;
            j = 11;
            break;
          case 10:
            arrayOfString[j] = decoded;
            str = "";
            i = 11;
            j = 12;
            break;
          case 11:
            arrayOfString[j] = decoded;
            str = "";
            i = 12;
            j = 13;
            break;
          case 12:
            arrayOfString[j] = decoded;
            j = 14;
            str = "";
            i = 13;
            break;
          case 13:
            arrayOfString[j] = decoded;
            j = 15;
            i = 14;
            str = "";
            break;
          case 14:
            arrayOfString[j] = decoded;
            j = 16;
            i = 15;
            str = "";
            break;
          case 15:
            arrayOfString[j] = decoded;
            j = 17;
            i = 16;
            str = "";
            break;
          case 16:
            arrayOfString[j] = decoded;
            j = 18;
            i = 17;
            str = "";
            break;
          case 17:
            arrayOfString[j] = decoded;
            j = 19;
            i = 18;
            str = "";
            break;
          case 18:
            arrayOfString[j] = decoded;
            j = 20;
            i = 19;
            str = "";
            break;
          case 19:
            arrayOfString[j] = decoded;
            j = 21;
            i = 20;
            str = "";
            break;
          case 20:
            arrayOfString[j] = decoded;
            j = 22;
            i = 21;
            str = "";
            break;
          case 21:
            arrayOfString[j] = decoded;
            j = 23;
            i = 22;
            str = "";
            break;
          case 22:
            arrayOfString[j] = decoded;
            j = 24;
            i = 23;
            str = "";
            break;
          case 23:
            arrayOfString[j] = decoded;
            j = 25;
            i = 24;
            str = "";
            break;
          case 24:
            arrayOfString[j] = decoded;
            j = 26;
            i = 25;
            str = "";
            break;
          case 25:
            arrayOfString[j] = decoded;
            j = 27;
            i = 26;
            str = "";
            break;
          case 26:
            arrayOfString[j] = decoded;
            j = 28;
            i = 27;
            str = "";
            break;
          case 27:
            arrayOfString[j] = decoded;
            j = 29;
            i = 28;
            str = "";
            break;
          case 28:
            arrayOfString[j] = decoded;
            j = 30;
            i = 29;
            str = "";
            break;
          case 29:
            arrayOfString[j] = decoded;
            j = 31;
            i = 30;
            str = "";
            break;
          case 30:
            arrayOfString[j] = decoded;
            j = 32;
            i = 31;
            str = "";
            break;
          case 31:
            arrayOfString[j] = decoded;
            j = 33;
            i = 32;
            str = "";
            break;
          case 32:
            arrayOfString[j] = decoded;
            i = 33;
            str = "";
            j = 34;
            break;
          case 33:
            arrayOfString[j] = decoded;
            j = 35;
            str = "";
            i = 34;
            break;
          case 34:
            arrayOfString[j] = decoded;
            j = 36;
            i = 35;
            str = "";
            break;
          case 35:
            arrayOfString[j] = decoded;
            j = 37;
            i = 36;
            str = "";
            break;
          case 36:
            arrayOfString[j] = decoded;
            j = 38;
            i = 37;
            str = "";
            break;
          case 37:
            arrayOfString[j] = decoded;
            j = 39;
            i = 38;
            str = "";
            break;
          case 38:
            arrayOfString[j] = decoded;
            j = 40;
            i = 39;
            str = "";
            break;
          case 39:
            arrayOfString[j] = decoded;
            j = 41;
            i = 40;
            str = "";
            break;
          case 40:
            arrayOfString[j] = decoded;
            // The array is published to the static field only after slot 41 is written. Control
            // then leaves both loops through the labelled break.
            stringTable = arrayOfString;
            pendingMessage = null;
            break outer;
          default:
            arrayOfString[j] = decoded;
            str = "";
            i = 0;
            j = 1;
            break;
          }
          break;
        }
        decoding = 1;
      }
    }
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    new StringBuilder(stringTable[15]).append(action).toString();
    PushLogger.noop2();
    // The enabled check runs before the null-action check, so nothing at all happens while push is
    // disabled.
    if (!JPushConfig.isEnabled(context.getApplicationContext())) {
      return;
    }
    if (action == null) {
      return;
    }
    // For the action in entry 32, it initializes ConfigStore and deletes matching stored files. It
    // starts the service with 500 only when PushService.isAlarmEnabled() is true; otherwise it
    // just returns.
    if (action.equals(stringTable[32]))
    {
      ConfigStore.initialize(context);
      StorageUtil.deleteMatchingFiles(context);
      if (PushService.isAlarmEnabled()) {
        ServiceInterface.start(context, 500);
        return;
      }
      PushLogger.noop3();
      return;
    }
    // overrideId starts empty, so the later dispatch falls back to the message id unless the
    // stored record supplies a non-empty third part.
    boolean isPackageAction = action.equals(stringTable[35]);
    String overrideId = "";
    if (isPackageAction)
    {
      // The data string with entry 3 removed is used as the package name for both the record
      // lookup and the service start.
      String packageName = intent.getDataString().replace(stringTable[3], "");
      String record = MessageLookup.lookup(context, packageName);
      // The service is started with the parsed package data before the record is examined, so the
      // start happens even when no record is found.
      ServiceInterface.start(context, IntentDataParser.parseAdded(packageName));
      try
      {
        // Layout of the split record: part 0 is the message id, reported with status 1002. Part 1,
        // if present, is an activity name. Part 2, if present, is an override id.
        if (!TextUtils.isEmpty(record)) {
          String[] parts = record.split("");
          if (parts.length <= 0) {
            return;
          }
          String messageId = parts[0];
          ServiceInterface.reportStatus(messageId, 1002, context);
          String activityName;
          if (parts.length >= 2) {
            activityName = parts[1];
          } else {
            activityName = "";
          }
          if (parts.length >= 3) {
            overrideId = parts[2];
          }
          PushLogger.noop5();
          // No activity is started when the name equals entry 1. If DeviceUtils fails to start the
          // named activity, status 1100 is reported, and the dispatch below still runs.
          if (!activityName.equals(stringTable[1]) && !DeviceUtils.startActivityByName(context, packageName, activityName)) {
            PushLogger.noop2();
            ServiceInterface.reportStatus(messageId, 1100, context);
          }
          // Example: with two parts, overrideId stays empty and parts[0] is dispatched. With three
          // parts and a non-empty third one, the third part is dispatched instead.
          ActionDispatcher.dispatch(context, !StringUtils.isEmpty(overrideId) ? overrideId : messageId);
        }
      }
      catch (Exception localException)
      {
        localException.getMessage();
        PushLogger.noop5();
        return;
      }
    }
    else
    {
      if (action.equals(stringTable[25])) {
        // The action in entry 25 only notifies the service with the parsed removal data.
        ServiceInterface.start(context, IntentDataParser.parseRemoved(intent.getDataString().replace(stringTable[3], "")));
        return;
      }
      if (action.equals(stringTable[33]))
      {
        // The action in entry 33 refreshes the service only when both soundOn and the alarm flag
        // are set. Otherwise control falls to the end of onReceive and nothing happens.
        if (PushService.soundOn && PushService.isAlarmEnabled()) {
          ServiceInterface.refresh(context);
          return;
        }
      }
      else
      {
        if (action.equals(stringTable[40]))
        {
          // The message must be present under extra 22 and report isReady(). The cast to
          // BaseNotification below throws ClassCastException for any other PushMessage subtype.
          PushMessage message = (PushMessage) intent.getSerializableExtra(stringTable[22]);
          if (message != null && message.isReady()) {
            ServiceInterface.reportStatus(message.messageId, 1015, context);
            BaseNotification notification = (BaseNotification) message;
            Intent installIntent = new Intent();
            // Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK because
            // there is no calling activity task.
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.setAction(stringTable[11]);
            // The view intent points at the notification's local filePath, with the MIME type from
            // entry 6. Status 1015 is reported before the activity starts.
            installIntent.setDataAndType(Uri.fromFile(new File(notification.filePath)), stringTable[6]);
            context.startActivity(installIntent);
          }
          return;
        }
        if (action.startsWith(stringTable[28]))
        {
          // Processing goes on only when the service is not stopped and
          // DeviceUtils.isInSilentPeriod returns true; any other case returns early.
          if (ServiceInterface.isStopped(context)) {
            PushLogger.noop3();
            return;
          }
          if (!DeviceUtils.isInSilentPeriod(context)) {
            PushLogger.noop3();
            return;
          }
          String first = intent.getStringExtra(stringTable[17]);
          if (StringUtils.isEmpty(first)) {
            return;
          }
          String third = intent.getStringExtra(stringTable[19]);
          // ActionUtils.parse takes extras 17, 21 and 19 in that argument order. Extra 17 must be
          // non-empty.
          NotificationData data = ActionUtils.parse(context, first, intent.getStringExtra(stringTable[21]), third);
          if (data == null) {
            return;
          }
          // When needsShow is set, the data is marked shown and saved before the broadcast is
          // aborted.
          if (data.needsShow) {
            data.shown = true;
            ActionUtils.save(context, data);
          }
          // Reached for every successfully parsed notification. It stops lower-priority receivers
          // only when the broadcast is ordered.
          abortBroadcast();
          return;
        }
        if (action.startsWith(stringTable[14]))
        {
          // Extra 29 selects toast mode. Without it, the branch reports the message and forwards
          // or launches instead.
          if (intent.getBooleanExtra(stringTable[29], false))
          {
            String text = intent.getStringExtra(stringTable[5]);
            int type = intent.getIntExtra(stringTable[24], -1);
            // A type of -1, which is also the result when extra 24 is absent, shows a plain long
            // toast. Its text is replaced by extra 16 when that extra is non-empty.
            if (type == -1)
            {
              String customText = intent.getStringExtra(stringTable[16]);
              Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
              View view = toast.getView();
              // The text is restyled only when the toast view is a LinearLayout whose first child
              // is a TextView. Otherwise the toast shows unchanged; a null view fails instanceof.
              if (view instanceof LinearLayout) {
                View childAt = ((LinearLayout) view).getChildAt(0);
                if (childAt instanceof TextView) {
                  TextView textView = (TextView) childAt;
                  if (!StringUtils.isEmpty(customText)) {
                    textView.setText(customText);
                  }
                  textView.setTextSize(13.0F);
                }
              }
              toast.show();
              return;
            }
            // Typed toasts need non-empty text, because its length drives the span offsets below.
            if (StringUtils.isEmpty(text)) {
              return;
            }
            String prefix = stringTable[8];
            String middle = stringTable[9];
            String separator = stringTable[18];
            String suffix = stringTable[38];
            // Type 1 and type 2 each swap in their own middle and suffix entries. Type 0 and any
            // other value keep entries 9 and 38.
            if (type != 0) {
              if (type != 1) {
                if (type == 2) {
                  middle = stringTable[30];
                  separator = stringTable[18];
                  suffix = stringTable[36];
                }
              } else {
                middle = stringTable[10];
                separator = stringTable[18];
                suffix = stringTable[7];
              }
            }
            // The final text is prefix, text, middle, separator, suffix and entry 0, in that
            // order; the span offsets below depend on that order.
            StringBuilder builder = new StringBuilder().append(prefix).append(text).append(middle).append(separator)
                .append(suffix).append(stringTable[0]);
            SpannableStringBuilder spannable = new SpannableStringBuilder(builder);
            // Worked example with prefix 3, text 4, middle 6, separator 2 and suffix 5 characters:
            // the text span is 3 to 7 and the middle span is 9 to 13. Because of the +2 and -2,
            // the middle span skips the first two characters of middle. The suffix span is 15 to
            // 20. All three spans use the same color.
            int start = prefix.length();
            int end = text.length() + start;
            spannable.setSpan(new ForegroundColorSpan(-13527041), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int middleStart = end + 2;
            int middleEnd = middle.length() + middleStart - 2;
            spannable.setSpan(new ForegroundColorSpan(-13527041), middleStart, middleEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int suffixStart = middleEnd + separator.length();
            int suffixEnd = suffix.length() + suffixStart;
            spannable.setSpan(new ForegroundColorSpan(-13527041), suffixStart, suffixEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The toast is created with the plain text, and its TextView is then swapped to the
            // colored spannable.
            Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
            View view = toast.getView();
            if (view instanceof LinearLayout) {
              View childAt = ((LinearLayout) view).getChildAt(0);
              if (childAt instanceof TextView) {
                TextView textView = (TextView) childAt;
                textView.setText(spannable);
                textView.setTextSize(13.0F);
              }
            }
            toast.show();
            return;
          }
          String messageId = intent.getStringExtra(stringTable[26]);
          // Status 1000 is reported only when extra 26 carries a non-empty message id.
          if (!StringUtils.isEmpty(messageId)) {
            ServiceInterface.reportStatus(messageId, 1000, context);
          }
          // Forwarding happens only if some receiver handles the action in entry 37. The receiver
          // gets a copy of all extras and a category taken from extra 20, or the app's package
          // name when that extra is empty.
          if (DeviceUtils.hasBroadcastReceiver(context, stringTable[37], true))
          {
            Intent forward = new Intent(stringTable[37]);
            forward.putExtras(intent.getExtras());
            String category = intent.getStringExtra(stringTable[20]);
            if (StringUtils.isEmpty(category)) {
              category = context.getPackageName();
            }
            forward.addCategory(category);
            new StringBuilder(stringTable[39]).append(category).toString();
            PushLogger.noop3();
            // The permission string is the category followed by entry 34, so only receivers
            // holding that permission get the forward.
            context.sendBroadcast(forward, category + stringTable[34]);
            return;
          }
          // With no receiver to forward to, the receiver logs and opens the app's own activity
          // instead.
          PushLogger.log(stringTable[2], stringTable[12]);
          DeviceUtils.launchOwnActivity(context);
        }
        else if (action.equalsIgnoreCase(stringTable[13]))
        {
          // The state comes from the NetworkInfo in extra 27. A missing NetworkInfo ends handling
          // before any counter or flag changes.
          NetworkInfo networkInfo = intent.getParcelableExtra(stringTable[27]);
          if (networkInfo == null) {
            return;
          }
          new StringBuilder(stringTable[4]).append(networkInfo.toString()).toString();
          PushLogger.noop1();
          // When extra 41 is true, the change counts as a disconnect whatever the reported state
          // is. That means bumping disconnectCount, clearing NetworkState.connected and notifying
          // the service.
          if (intent.getBooleanExtra(stringTable[41], false))
          {
            CounterStats.disconnectCount++;
            PushLogger.noop1();
            NetworkState.connected = false;
            ServiceInterface.onDisconnected(context);
            return;
          }
          if (NetworkInfo.State.CONNECTED == networkInfo.getState())
          {
            // On CONNECTED, it notifies the service and sets the shared flag, then flushes queued
            // downloads. It bumps connectCount and restarts the service with 3000 only when
            // lightOn is set, and finally dispatches any pendingMessage.
            ServiceInterface.onConnected(context);
            PushLogger.noop1();
            NetworkState.connected = true;
            if (DownloadService.hasPendingTasks()) {
              DownloadService.flushPendingTasks(context);
            }
            if (PushService.lightOn)
            {
              CounterStats.connectCount++;
              ServiceInterface.start(context, 3000);
            }
            PushMessage message = pendingMessage;
            if (message != null)
            {
              ActionDispatcher.dispatchPending(context, message);
              return;
            }
          }
          else
          {
            // DISCONNECTED follows the same steps as the extra-41 case. Any other state only
            // builds a log string and changes nothing.
            if (NetworkInfo.State.DISCONNECTED == networkInfo.getState())
            {
              PushLogger.noop1();
              NetworkState.connected = false;
              CounterStats.disconnectCount++;
              ServiceInterface.onDisconnected(context);
              return;
            }
            new StringBuilder(stringTable[23]).append(networkInfo.getState()).append(stringTable[31]).toString();
            PushLogger.noop1();
          }
        }
      }
    }
  }
}

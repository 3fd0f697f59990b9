/*
 * Holds one location-related reading (type, count, level, minutes, label, latitude and longitude)
 * and turns it into JSON. toString fills a format template with the fields, and toJsonArray parses
 * that text into a JSONObject and wraps it in a one-element array. The template is built once at
 * class load, so every instance shares it.
 */
package cn.jpush.android.cell;

import cn.jpush.android.util.PushLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationRecord
{

    public LocationRecord()
    {
    }

    public final int getType()
    {
        return type;
    }

    public final void setType(int type)
    {
        this.type = type;
    }

    public final void setLabel(String text)
    {
        label = text;
    }

    /**
     * Works only if toString yields valid JSON object text; when parsing fails, including after
     * toString falls back on a format error, the error is logged and null is returned instead of
     * an array.
     */
    public final JSONArray toJsonArray()
    {
        JSONArray jsonarray = new JSONArray();
        try
        {
            jsonarray.put(new JSONObject(toString()));
            return jsonarray;
        }
        catch(JSONException jsonexception)
        {
            LocationRecord.class.getSimpleName();
            jsonexception.getMessage();
            PushLogger.error();
            return null;
        }
    }

    public final void setCount(int count)
    {
        this.count = count;
    }

    public final void setMinutes(int minutes)
    {
        this.minutes = minutes;
    }

    public final void setLevel(int level)
    {
        this.level = level;
    }

    /**
     * Arguments are passed as type, count, level, minutes, label, latitude and longitude, and the
     * template's conversions must match that order; any exception from formatting gives the empty
     * fallback.
     */
    @Override
    public String toString()
    {
        String result;
        try{
        result = String.format(formatString, type, count, level, minutes, label, latitude, longitude);
        }catch(java.lang.Exception  e){
        	result = "";
        }
        return result;
    }

    private double latitude;
    private double longitude;
    private int type;
    private int count;
    private int level;
    private int minutes;
    private String label;
    /**
     * Format template shared by all instances, set once by the static block.
     */
    private static final String formatString;

    /**
     * Each char is XORed with one of five key values picked by position mod 5, and the result is
     * interned into the template.
     */
    static
    {
        // decode the obfuscated format string
        char chars[] = "".toCharArray();
        int length = chars.length;
        int pos = 0;
        if(length == 1 || length > pos)
        {
            do
            {
                int next = pos;
                while(true)
                {
                    char ch = chars[pos];
                    int keyIndex = next % 5;
                    chars[pos] = (char)(ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 120 : 18 : 83 : 113 : 55));
                    next++;
                    if(length != 0)
                        break;
                    pos = length;
                }
                pos = next;
            } while(length > pos);
        }
        formatString = (new String(chars)).intern();
    }
}

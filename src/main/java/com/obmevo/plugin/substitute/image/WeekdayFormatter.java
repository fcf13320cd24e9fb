/*
 * Turns a comma-separated list of weekday numbers into localized day names.
 */
package com.obmevo.plugin.substitute.image;

import com.jh.R;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;

public class WeekdayFormatter {

    /**
     * Numbers 1 to 7 map to Monday through Sunday, so "1,3,7" becomes the Monday, Wednesday and
     * Sunday strings joined by commas. Empty parts are skipped, so "1,,2" gives two names.
     */
    public static String formatWeekdays(String weekdays){
        try {
            String[] parts = weekdays.split(",");
            StringBuilder stringBuilder = new StringBuilder();
            for (String part : parts) {
                if(!part.isEmpty()){
                    switch (Integer.parseInt(part)){
                        case 1:
                            stringBuilder.append(StringResolver.getString(R.string.monday));
                            break;
                        case 2:
                            stringBuilder.append(StringResolver.getString(R.string.tuesday));
                            break;
                        case 3:
                            stringBuilder.append(StringResolver.getString(R.string.wednesday));
                            break;
                        case 4:
                            stringBuilder.append(StringResolver.getString(R.string.thursday));
                            break;
                        case 5:
                            stringBuilder.append(StringResolver.getString(R.string.friday));
                            break;
                        case 6:
                            stringBuilder.append(StringResolver.getString(R.string.saturday));
                            break;
                        case 7:
                            stringBuilder.append(StringResolver.getString(R.string.sunday));
                            break;
                    }
                    // A comma is added even for numbers outside 1 to 7, so "8" yields "," and then
                    // an empty string after trimming.
                    stringBuilder.append(",");
                }
            }
            // Drops the trailing comma. An input with no non-empty parts, such as "", returns the
            // no-repeat string.
            if(stringBuilder.length()>0) {
                stringBuilder.delete(stringBuilder.length() - 1, stringBuilder.length());
                return stringBuilder.toString();
            }else{
                return new String(StringResolver.getString(R.string.no_repeat));
            }
        }catch (Exception e){
            // A non-numeric part or a null input ends here and returns "".
            return "";
        }
    }
}

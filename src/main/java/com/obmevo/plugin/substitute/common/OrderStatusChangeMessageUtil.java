/*
 * Builds a notification text. It picks a format string from the client type, the order status (1
 * to 4) and the staff flag, then formats that string with the person's name. All texts are
 * resolved through StringResolver and kept in static fields.
 */
package com.obmevo.plugin.substitute.common;

import com.jh.R;
import com.obmevo.plugin.substitute.webrtc.util.StringResolver;

public class OrderStatusChangeMessageUtil {

    public final static int TYPE_DEVICE_CLIENT = 1;
    public final static int TYPE_CHILD_CLIENT = 2;
    public final static int TYPE_WEB_CLIENT = 3;
    public final static int TYPE_SERVICE_STAFF_CLIENT = 4;

    /**
     * These strings are resolved once, during class initialisation, and stay fixed after that.
     */
    final static String newOrderFormatString = StringResolver.resolve(R.string.newOrderFormatString);
    final static String assignOrderFormatString = StringResolver.resolve(R.string.assignOrderFormatString);
    final static String cancelOrderFormatString = StringResolver.resolve(R.string.cancelOrderFormatString);
    final static String completeOrderFormatString = StringResolver.resolve(R.string.completeOrderFormatString);
    final static String assignOrderFormatStringForServiceStaff = StringResolver.resolve(R.string.assignOrderFormatStringForServiceStaff);
    final static String cancelOrderFormatStringForServiceStaff = StringResolver.resolve(R.string.cancelOrderFormatStringForServiceStaff);


    final static String defaultOrderFormatString = StringResolver.resolve(R.string.defaultOrderFormatString);
    final static String phonePrefix = StringResolver.resolve(R.string.phonePrefix);


    public static String getNotificationMesage(int clientType, int orderStatus, String peopleName, int serviceStaffFlag) {
        String messageFormatString = defaultOrderFormatString;
        // Device clients, child clients and service-staff clients whose flag is 1 get the general
        // texts. For example, clientType 4 with flag 1 and status 2 uses assignOrderFormatString.
        // The same call with flag 0 falls to the next branch and gets
        // assignOrderFormatStringForServiceStaff. A status outside 1 to 4 keeps the default text
        // here, and web or unknown client types always get the default.
        if (clientType == TYPE_DEVICE_CLIENT || clientType == TYPE_CHILD_CLIENT ||
                (serviceStaffFlag == 1 && clientType == TYPE_SERVICE_STAFF_CLIENT)) {
            if (orderStatus == 1) {
                messageFormatString = newOrderFormatString;
            } else if (orderStatus == 2) {
                messageFormatString = assignOrderFormatString;
            } else if (orderStatus == 3) {
                messageFormatString = completeOrderFormatString;
            } else if (orderStatus == 4) {
                messageFormatString = cancelOrderFormatString;
            }
        } else if (clientType == TYPE_SERVICE_STAFF_CLIENT) {
            // unknown status yields an empty message for service staff
            messageFormatString = "";
            if (orderStatus == 1) {
                messageFormatString = newOrderFormatString;
            } else if (orderStatus == 2) {
                messageFormatString = assignOrderFormatStringForServiceStaff;
            } else if (orderStatus == 3) {
                messageFormatString = completeOrderFormatString;
            } else if (orderStatus == 4) {
                messageFormatString = cancelOrderFormatStringForServiceStaff;
            }
        }

        // Child clients get phonePrefix in front of whichever text was chosen, including the
        // default.
        if (clientType == TYPE_CHILD_CLIENT) {
            messageFormatString = phonePrefix + messageFormatString;
        }

        // peopleName is the only argument passed, so a format with more specifiers than that would
        // throw MissingFormatArgumentException. The empty service-staff text formats to an empty
        // string.
        return String.format(messageFormatString, peopleName);
    }

}

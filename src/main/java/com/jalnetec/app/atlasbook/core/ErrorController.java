/*
 * Turns an NBException into a user-facing localized message. The error code selects a range helper
 * (below 1000, the 1000s, 2000s, 3000s, 4000s, 5000 to 7999, the 8000s, and 9000 or above). Each
 * helper maps single codes to a string resource, with a default for codes it does not list, and
 * the code is then appended in parentheses. Strings are looked up through the application context
 * from UiEngine. A null exception gets the restart message with no code, codes 4299 and 4277 get a
 * two-sentence message, and during a call most messages are replaced by a service-unavailable one.
 */
package com.jalnetec.app.atlasbook.core;

import android.content.Context;
import android.util.Log;

import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.util.Utilities;
import com.jalnetec.nb.NBException;

public class ErrorController {

    /**
     * This function will get the error message for a NBException
     * @param nbex
     * @return String error message followed by the error code
     */
    public static String getNBExceptionErrStringId(NBException nbex) {
        String message = null;
        int errorStringId = 0;
        int errorCode = 0;
        Context contx;
        // The context is fetched before the null check because even the null case needs it for
        // getString.
        contx = UiEngine.getInstance().getAppContenxt();
        if (nbex == null) {
            errorStringId = R.string.IDS_PLEASE_EXIT_AND_RESTART_PRODNAME;
            message = contx.getString(errorStringId);
            return message;
        }

        errorCode = nbex.getErrorCode();

        if (errorCode < 1000) {// Basic Errors
            errorStringId = getBasicErrorStringId(nbex);
        } else if (errorCode < 2000) {// GPS Errors
            errorStringId = getGPSErrorMsgId(nbex);
        } else if (errorCode < 3000) {// Networks Error
            errorStringId = getNetworksErrorMsgId(nbex);
        } else if (errorCode < 4000) {// Navigation Errors
            errorStringId = getNavigationErrorMsgId(nbex);
        } else if (errorCode < 5000) {// Server generated Errors
            // These two codes return early, before the call override. For example, 4299 gives the
            // expired-subscription text, a space, the upgrade text, then " (4299)".
            if (errorCode == 4299 ||
                    errorCode == 4277) {
                String str1 = contx.getString(R.string.IDS_YOUR_SUBSCRIPTION_HAS_EXPIRED);
                String str2 = contx.getString(R.string.IDS_THIS_FEATURE_REQUIRES_AN_UPGRADE);
                message = str1 + " " + str2 + " (" + errorCode + ")";
                return message;
            }
            errorStringId = getServerGeneratedErrorMsgId(nbex);
        } else if (errorCode < 8000) {// Facebook error
            errorStringId = getFacebookErrorMsgId(nbex);

        } else if (errorCode < 9000) {// POI error
            errorStringId = getPOIErrorMsgId(nbex);

        } else {
            errorStringId = getBasicErrorStringId(nbex);
        }

        // Is call triggered?
        if (Utilities.isCalling() && errorCode != 1011 && 
                errorCode != 28) {
            Log.i("ErrorController", "is calling triggered");
            errorStringId = R.string.IDS_SERVICE_IS_NOT_AVAILABLE_DURING_A;
        }

        message = contx.getString(errorStringId);
        message += " (" + errorCode + ")";

        return message;
    }

    /**
     * This function will get string id for Basic Errors from NBException
     * @param nbex
     * @return int string id of error
     */
    private static int getBasicErrorStringId(NBException nbex) {
        int errorStringId;
        switch (nbex.getErrorCode()) {

            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 24:
            case 25:
            case 2005:
            case 2006:
                errorStringId = R.string.IDS_ERROR_SENDING_REQUEST;
                break;
            case 4:
            case 6:
                errorStringId = R.string.IDS_ERROR_NO_RESULTS;
                break;
            case 15:
            case 26:
                errorStringId = R.string.IDS_ERROR_FINDING_YOUR_LOCATION;
                break;
            case 22:
                errorStringId = R.string.IDS_ERROR_PRIVACY_SETTING;
                break;
            case 23:
                errorStringId = R.string.IDS_CORRUPT_DATA_DETECTED_INVALID;
                break;
            case 27:
                errorStringId = R.string.IDS_COULD_NOT_PROCESS_YOUR_GPS;
                break;
            case 28:
                errorStringId = R.string.IDS_ERROR_NAV_VOICE_CALL;
                break;
            case 29:
                errorStringId = R.string.IDS_ERROR_WEAK_SIGNAL;
                break;
            default:
                errorStringId = R.string.IDS_PLEASE_EXIT_AND_RESTART_PRODNAME;
                break;
        }
        return errorStringId;
    }

    /**
     * This function will get string id for Basic Errors for GPS Errors from NBException
     * @param nbex
     * @return int string id of error
     */
    private static int getGPSErrorMsgId(NBException nbex) {
        int errorStringId;
        switch (nbex.getErrorCode()) {

            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1006:
            case 1007:
            case 1008:
            case 1009:
            case 1010:
            case 1014:
            case 1015:
            case 1016:
            case 1019:
            case 1021:
            case 1027:
            case 1099:
                errorStringId =  R.string.IDS_ERROR_FINDING_YOUR_LOCATION;
                break;
            case 1005:
                errorStringId =  R.string.IDS_ERROR_PRIVACY_SETTING;
                break;
            case 1011:
                errorStringId =  R.string.IDS_ERROR_NAV_VOICE_CALL;
                break;
            case 1012:
            case 1023:
                errorStringId =  R.string.IDS_ERROR_LOCATION_SETTING;
                break;
            case 1013:
            case 1022:
            case 1024:
            case 1026:
                errorStringId =  R.string.IDS_ERROR_WEAK_SIGNAL;
                break;

            case 1017:
            case 1018:
                errorStringId =  R.string.IDS_ERROR_RESET_BATTERY;
                break;
            case 1025:
                errorStringId =  R.string.IDS_ERROR_MDN_INACTIVE;
                break;
            case 1030:
                errorStringId =  R.string.IDS_ERROR_AIRPLANE_MODE;
                break;

            default:
                errorStringId =  R.string.IDS_ERROR_FINDING_YOUR_LOCATION;
                break;
        }
        return errorStringId;
    }

    /**
     * This function will get string id for Basic Errors for Networks Errors from NBException
     * @param nbex
     * @return int string id of error
     */
    private static int getNetworksErrorMsgId(NBException nbex) {
        int errorStringId;
        switch (nbex.getErrorCode()) {

            case 2000:
            case 2001:
            case 2002:
            case 2003:
            case 2004:
                errorStringId =  R.string.IDS_ERROR_SERVER_COMMUNICATION;
                break;
            case 2005:
            case 2006:
            case 2009:
                errorStringId =  R.string.IDS_ERROR_INVALID_ADDRESS;
                break;

            default:
                errorStringId =  R.string.IDS_ERROR_SERVER_COMMUNICATION;
                break;
        }
        return errorStringId;
    }

    /**
     * This function will get string id for Basic Errors for Navigation Errors from
     * NBException
     * @param nbex
     * @return int string id of error
     */
    private static int getNavigationErrorMsgId(NBException nbex) {
        int errorStringId;
        switch (nbex.getErrorCode()) {

            case 3000:
            case 3001:
            case 3005:
            case 3006:
            case 3007:
            case 3009:
                errorStringId =  R.string.IDS_ERROR_SERVER_COMMUNICATION;
                break;
            case 3002:
                errorStringId =  R.string.IDS_ERROR_DESTINATION_NOT_NEAR_A_ROAD;
                break;
            case 3003:
            case 3008:
                errorStringId =  R.string.IDS_ERROR_START_NOT_NEAR_A_ROAD;
                break;
            case 3004:
                errorStringId =  R.string.IDS_ERROR_INVALID_DESTINATION;
                break;
            case 3010:
                errorStringId =  R.string.IDS_ERROR_NO_DETOUR;
                break;
            case 3011:
                 errorStringId =  R.string.IDS_ERROR_LONG_PEDESTRIAN_ROUTE;
                break;
            default:
                errorStringId =  R.string.IDS_PROBLEM_UPDATING_YOUR_ROUTE;
                break;
        }
        return errorStringId;
    }

    /**
     * This function will get string id for Basic Errors for Server generated Errors from
     * NBException
     * @param nbex
     * @return int string id of error
     */
    private static int getServerGeneratedErrorMsgId(NBException nbex) {
        int errorStringId;
        switch (nbex.getErrorCode()) {
            case 4000:
            case 4001:
            case 4002:
            case 4003:
            case 4011:
            case 4012:
            case 4017:
            case 4018:
            case 4019:
            case 4020:
            case 4021:
            case 4022:
            case 4023:
            case 4024:
            case 4030:
            case 4031:
            case 4032:
            case 4040:
            case 4041:
            case 4042:
            case 4043:
            case 4100:
            case 4101:
            case 4102:
            case 4103:
            case 4104:
            case 4105:
            case 4108:
            case 4109:
            case 4300:
            case 4302:
            case 4303:
            case 4304:
            case 4305:
            case 4399:
                errorStringId =  R.string.IDS_ERROR_SERVER_COMMUNICATION;
                break;
            case 4010:
            case 4016:
                errorStringId =  R.string.IDS_ERROR_SENDING_REQUEST;
                break;
            case 4013:
            case 4014:
            case 4015:
                errorStringId =  R.string.IDS_ERROR_UPDATING_ROUTE;
                break;
            case 4033:
                errorStringId =  R.string.IDS_ERROR_NO_MAP_DATA;
                break;
            case 4106:
                errorStringId =  R.string.IDS_PLEASE_ENSURE_THAT_THE_PHONE_YOU;
                break;
            case 4107:
                errorStringId =  R.string.IDS_PLEASE_ENSURE_THAT_THE_PHONE_YOU;
                break;
            case 4277:
                errorStringId =  R.string.IDS_THIS_FEATURE_IS_NOT_AVAILABLE_FOR;
                break;
            case 4299:
                errorStringId =  R.string.IDS_YOUR_SUBSCRIPTION_HAS_EXPIRED;
                break;
            default:
                errorStringId =  R.string.IDS_COULD_NOT_PROCESS_YOUR_REQUEST;
                break;
        }
        return errorStringId;
    }

    /**
     * This function will get string id for Basic Errors for Facebook Errors from
     * NBException
     * @param nbex
     * @return int string id of error
     */
    private static int getFacebookErrorMsgId(NBException nbex) {
        int errorStringId;
        switch (nbex.getErrorCode()) {

            case 7000:
            case 7001:
              errorStringId =  R.string.IDS_ERROR_CONNECTING_TO_FACEBOOK;
                break;
            case 7002:
                errorStringId =  R.string.IDS_ERROR_INVALID_ACTIVATION_CODE;
                break;
            case 7003:
                errorStringId =  R.string.IDS_ERROR_SERVER_COMMUNICATION;
                break;
            default:
                errorStringId =  R.string.IDS_ERROR_CONNECTING_TO_FACEBOOK;
                break;
        }
        return errorStringId;
    }

    /**
     * This function will get string id for Basic Errors for POI Errors from NBException
     * @param nbex
     * @return int string id of error
     */
    private static int getPOIErrorMsgId(NBException nbex) {
        int errorStringId;
        switch (nbex.getErrorCode()) {

            case 8000:
            case 8001:
            case 8002:
              errorStringId =  R.string.IDS_ERROR_SERVER_COMMUNICATION;
                break;
            default:
                errorStringId = R.string.IDS_ERROR_SERVER_COMMUNICATION;
                break;
        }

        return errorStringId;
    }
}

package com.lxProLib;

import com.example.sdk.UAVSDK;

import java.util.Locale;

/**
 * Stand-in for the maker's protocol library, which can't be had here: only the text of an error
 * code, made from the code.
 */
public class lxPro {

    public static String GetEidInFo(int code) {
        String text;
        switch (code) {
            case UAVSDK.ERR_NOT_CONNECTED: text = "not connected"; break;
            case UAVSDK.ERR_BAD_PARAM: text = "invalid parameter"; break;
            case UAVSDK.ERR_BUSY: text = "device busy"; break;
            case UAVSDK.ERR_NO_IMAGE: text = "no firmware image"; break;
            case UAVSDK.ERR_INCOMPLETE: text = "image incomplete"; break;
            default: text = code < 0 ? "unknown error" : "ok"; break;
        }
        return String.format(Locale.ENGLISH, "%s (0x%08x)", text, code);
    }
}

package com.mivorio.dev703525.app757664;

import android.content.Context;
import android.widget.Toast;

public class Market236079 {
    public void runIntent(Context context) {
        String subLink = context.getApplicationContext().getResources().getString(R.string.Market236079_sublink);

        if (DeviceCapabilities.isAmazon()) {
            subLink = DeviceCapabilities.toAmazonLink(subLink);
            if (subLink.length() > 0) {
                DeviceCapabilities.openUri(context, "amzn://apps/" + subLink,
                        "http://www.amazon.com/gp/mas/dl/" + subLink);
            }
            else {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        }
        else if (DeviceCapabilities.isOtherStore()) {
            String storeLink = DeviceCapabilities.getStoreLink(context, subLink);
            if (storeLink != null && !storeLink.equals("")) {
                DeviceCapabilities.openUri(context, storeLink, storeLink);
            }
        }
        else {
            // The web fallback depends on the sublink prefix: details? and developer? go under
            // store/apps over http, dev? goes under store/apps over https, and anything else goes
            // directly under store.
            DeviceCapabilities.openUri(context, "market://" + subLink,
                    subLink.startsWith("details?") || subLink.startsWith("developer?") ?
                            "http://play.google.com/store/apps/" + subLink :
                            subLink.startsWith("dev?") ?
                                    "https://play.google.com/store/apps/" + subLink :
                                    "http://play.google.com/store/" + subLink);
        }
    }
}

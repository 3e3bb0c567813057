/*
 * Turns the "referrer" extra of a received broadcast into a key/value map and broadcasts it as an
 * "Installed" event, sending an empty map when the extra is absent.
 */
package com.zl.infrastructure;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zl.infrastructure.event.EventUtil;

import java.net.URLDecoder;
import java.util.HashMap;

/**
 * 处理系统广播类
 */

public class CommonReceiver extends BroadcastReceiver {
    private static final String _LogTag="CommonReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        HashMap<String,String> params=new HashMap<>();
        try {
            if(intent.hasExtra("referrer")){
                String referrer=intent.getStringExtra("referrer");
                // Example: "utm_source=ads&utm_medium=cpc" gives {utm_source: ads, utm_medium:
                // cpc}, each side URL-decoded; a repeated key keeps its last value, and an item
                // without "=" throws, leaving only the pairs added before it.
                String[] referrers=referrer.split("&");
                String[] pairs=null;
                for(String item:referrers){
                    pairs=item.split("=");
                    params.put(URLDecoder.decode(pairs[0]),URLDecoder.decode(pairs[1]));
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        Log.info(_LogTag,"referrer: "+ CommonUtil.toString(params));
        EventUtil.broadcast("Installed",params);
    }
}

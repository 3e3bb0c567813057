/*
 * Shows a notice only from the third call on: the first call sets "checked_and", the second sets
 * "checked_ram" in the private "check" preferences, and every later call, with both flags true,
 * shows a long toast.
 */
package com.b;

import android.content.Context;
import android.widget.Toast;

public class CheckHelper {
    public static void runCheck(Context context){
        if (context.getSharedPreferences("check", Context.MODE_PRIVATE).getBoolean("checked_and", false)){
            if (context.getSharedPreferences("check", Context.MODE_PRIVATE).getBoolean("checked_ram", false)){
                Toast.makeText(context, "Скaчано с www.mirror-site.example.", Toast.LENGTH_LONG).show();
            }else {
                context.getSharedPreferences("check", Context.MODE_PRIVATE).edit().putBoolean("checked_ram", true).apply();
            }
        }else {
            context.getSharedPreferences("check", Context.MODE_PRIVATE).edit().putBoolean("checked_and", true).apply();
        }
    }
}

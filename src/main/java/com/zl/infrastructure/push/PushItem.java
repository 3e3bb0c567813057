/*
 * Built by PushContext, which fills both icon ids from its stored settings; all fields are public
 * and can be changed.
 */
package com.zl.infrastructure.push;

/**
 * One notification's text and icon resource ids.
 */
public class PushItem {
    public int appIcon;
    public int smallIcon;
    public String title;
    public String desc;

    public PushItem(int appIconId, int smallIconId, String title, String desc){
       this.appIcon = appIconId;
       this.smallIcon = smallIconId;
       this.title = title;
       this.desc = desc;
    }
}

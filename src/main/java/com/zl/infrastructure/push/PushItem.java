package com.zl.infrastructure.push;

/**
 * One notification's text and icon resource ids; the field spelled samllIcon holds the small icon
 * id.
 */
public class PushItem {
    public int appIcon;
    public int samllIcon;
    public String title;
    public String desc;

    public PushItem(int appIconId, int smallIconId, String title, String desc){
       this.appIcon = appIconId;
       this.samllIcon = smallIconId;
       this.title = title;
       this.desc = desc;
    }
}

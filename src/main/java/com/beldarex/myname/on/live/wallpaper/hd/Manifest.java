/*
 * Holds the C2D_MESSAGE permission name as a string constant that code can reference.
 */
package com.beldarex.myname.on.live.wallpaper.hd;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.beldarex.myname.on.live.wallpaper.hd.permission.C2D_MESSAGE";
    }
}

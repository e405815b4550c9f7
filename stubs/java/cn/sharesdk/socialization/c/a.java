// Stand-in for ShareSDK: the debug switch, off.
package cn.sharesdk.socialization.c;

public class a {
    public static boolean debug = false;
}

// Stand-in for ShareSDK: a comment sent before the server's interval has passed.
package cn.sharesdk.socialization.component;

public class ReplyTooFrequentlyException extends Exception {
}

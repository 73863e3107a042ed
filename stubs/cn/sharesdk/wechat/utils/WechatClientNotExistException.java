// Stand-in for ShareSDK (cn.sharesdk): no app on the device can take the share.
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {
}

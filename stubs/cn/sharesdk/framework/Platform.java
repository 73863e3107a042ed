// Stand-in for ShareSDK (cn.sharesdk): the platform that a share went to, here the system share
// sheet.
package cn.sharesdk.framework;

/**
 * Carries nothing here, unlike ShareSDK's Platform, which names the platform a share went to.
 */
public class Platform {
}

/*
 * Holds the WeChat app id that ConsentManager requires before any flow can run.
 */
package app.bridge

data class WechatSdkConfiguration(val appId: String)

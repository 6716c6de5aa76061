package app.bridge

/** The receiver of WeChat SDK callbacks that WechatAuthClient drives (WechatApiHandler). */
interface ConsentHandler

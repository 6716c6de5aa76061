package app.bridge

/**
 * Message is the ChallengeError name, or free text.
 */
class WechatAuthException : Exception {
    constructor(reason: ChallengeError) : super(reason.name);
    constructor(message: String) : super(message);
};

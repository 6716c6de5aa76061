/*
 * Supplies a value for a ConsentManager, chosen by kind. Kinds 0 and 2 read its generation, kind 1
 * its consent version and kind 3 its callback handler. Any other kind builds a WechatAuthClient.
 */
package app.bridge

@Suppress("UNCHECKED_CAST")
class ProviderFunction(
    val owner: ConsentManager,
    val kind: Int,
) : Function0<Any?> {
    override fun invoke(): Any? =
        when (kind) {
            0 -> owner.generationProvider.invoke()
            1 -> owner.consentVersion()
            2 -> owner.generationProvider.invoke()
            3 -> {
                // Whatever storage returns for a new kind-0 dispatcher replaces callbackHandler
                // and is also returned.
                val created = DispatchFunction(0, owner)
                owner.callbackHandler = owner.storage.invoke(created) as ConsentHandler
                owner.callbackHandler
            }
            else ->
                WechatAuthClient(
                    owner.configuration,
                    owner.consentKey,
                    ProviderFunction(owner, 1),
                    ProviderFunction(owner, 2),
                    ProviderFunction(owner, 3),
                )
        }
}

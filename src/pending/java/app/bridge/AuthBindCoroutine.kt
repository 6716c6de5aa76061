/*
 * Passes only the submission's proof to owner.client.authBindWechat; its other fields are unused.
 */
package app.bridge

class AuthBindCoroutine(
    val owner: ConsentManager,
) : suspend (Submission) -> Any? {
    override suspend fun invoke(submission: Submission): Any? =
        owner.client.authBindWechat(submission.proof)
}

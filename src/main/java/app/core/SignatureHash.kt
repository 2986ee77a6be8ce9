/*
 * Hashes a signature's bytes with the "SHA" MessageDigest and returns the digest as joined
 * two-character hex pairs from ByteToHex.
 */
package app.core

import android.content.pm.Signature
import java.security.MessageDigest

internal class SignatureHash : (Signature) -> String {
    override fun invoke(signature: Signature) =
        MessageDigest.getInstance("SHA").apply {
            update(signature.toByteArray())
        }.digest().joinToString("", transform = ByteToHex.instance)

    internal companion object {
        val instance = SignatureHash()
    }
}

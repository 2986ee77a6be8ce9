package app.security

import app.utils.HexDigits
import java.security.MessageDigest

object Md5Hash {
    /** The MD5 of the UTF-8 text, as 32 upper-case hex digits. */
    fun hash(text: String): String = MessageDigest.getInstance("MD5")
        .digest(text.toByteArray(Charsets.UTF_8))
        .joinToString("") { HexDigits.toHex(it) }
}

/* Stand-in for Media3's ParserException (androidx.media3.common): media that can't be read. */
package androidx.media3.common

import java.io.IOException

class ParserException(message: String, val contentIsMalformed: Boolean) : IOException(message)

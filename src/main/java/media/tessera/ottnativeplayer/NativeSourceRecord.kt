package media.tessera.ottnativeplayer

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

/**
 * The source as it arrives from JS.
 */
class NativeSourceRecord : Record {
    /**
     * A source is treated as non-live when JS omits the flag.
     */
    @Field
    var live: Boolean = false

    @Field
    val uri: String = ""
}

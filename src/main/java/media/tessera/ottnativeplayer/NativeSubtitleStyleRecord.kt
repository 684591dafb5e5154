/*
 * Subtitle style fields from JS; each declared value is the default used when JS omits the field,
 * and only fontFamily may be null.
 */
package media.tessera.ottnativeplayer

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

/**
 * Subtitle style as it arrives from JS.
 */
class NativeSubtitleStyleRecord : Record {
    @Field
    val textColor: String = "#ffffff"

    @Field
    val backgroundColor: String = "#000000b3"

    @Field
    val size: String = "medium"

    @Field
    val scale: Double = 1.0

    @Field
    var fontFamily: String? = null
}

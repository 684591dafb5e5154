/*
 * Ad fields read from JS; uri defaults to empty and mimeType may stay null.
 */
package media.tessera.ottnativeplayer

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

class NativeAdRecord : Record {
  @Field
  val uri: String = ""

  @Field
  var mimeType: String? = null
}

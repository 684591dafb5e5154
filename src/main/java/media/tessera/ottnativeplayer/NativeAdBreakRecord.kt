package media.tessera.ottnativeplayer

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

/** A break as it arrives from JS; timeSec is negative for a post-roll. */
class NativeAdBreakRecord : Record {
  /**
   * Fields keep these defaults when the JS object lacks the key.
   */
  @Field
  val id: String = ""

  @Field
  var timeSec: Double = 0.0

  @Field
  val ads: List<NativeAdRecord> = emptyList()
}

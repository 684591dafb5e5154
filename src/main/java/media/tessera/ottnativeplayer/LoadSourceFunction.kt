/*
 * Unpacks positional arguments, where index 0 is the player and index 1 is the source record, and
 * passes the record's uri, its live flag and the promise on to load.
 */
package media.tessera.ottnativeplayer

import expo.modules.kotlin.Promise

public class LoadSourceFunction : (Array<Any?>, Promise) -> Unit {
  override fun invoke(args: Array<Any?>, promise: Promise) {
    // A value of the wrong type at either index throws ClassCastException before load is called.
    val record = args[1] as NativeSourceRecord
    (args[0] as NativePlayer).load(record.uri, record.live, promise)
  }
}

/*
 * Returns the KType of NativeSourceRecord, the type that LoadSourceFunction casts its second
 * argument to.
 */
package media.tessera.ottnativeplayer

import kotlin.reflect.KType
import kotlin.reflect.typeOf

public object NativeSourceRecordKType : () -> KType {
  override fun invoke(): KType {
    return typeOf<NativeSourceRecord>()
  }
}

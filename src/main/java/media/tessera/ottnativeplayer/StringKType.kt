/*
 * Returns the KType for a non-nullable String, unlike NullableStringKType.
 */
package media.tessera.ottnativeplayer

import kotlin.reflect.KType
import kotlin.reflect.typeOf

public object StringKType : () -> KType {
  override fun invoke(): KType {
    return typeOf<String>()
  }
}

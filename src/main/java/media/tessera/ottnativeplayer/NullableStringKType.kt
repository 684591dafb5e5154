/*
 * Returns the String KType with nullability kept, unlike StringKType.
 */
package media.tessera.ottnativeplayer

import kotlin.reflect.KType
import kotlin.reflect.typeOf

public object NullableStringKType : () -> KType {
  override fun invoke(): KType {
    return typeOf<String?>()
  }
}

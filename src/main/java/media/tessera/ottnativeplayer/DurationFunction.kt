/*
 * Casts the first argument to NativePlayer and returns its duration; a wrong type throws.
 */
package media.tessera.ottnativeplayer

class DurationFunction : Function1<Array<Any?>, Any?>  {
  override operator fun invoke(args: Array<Any?>): Any? {
    return (args[0] as NativePlayer).duration
  }
}

/* Stand-in for Expo's records (expo.modules.kotlin.records): a JS object converted into a class whose @Field properties it fills. */
package expo.modules.kotlin.records

interface Record

/** Marks a record property filled from the JS object's key of the same name, or [key]. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Field(val key: String = "")

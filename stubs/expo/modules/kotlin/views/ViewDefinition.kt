/* Stand-in for Expo's view definition DSL (expo.modules.kotlin.views): Prop, Events and OnViewDestroys of a module's View. */
package expo.modules.kotlin.views

import android.content.Context
import android.view.View
import expo.modules.kotlin.AppContext
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.typeOf

class PropDefinition(internal val type: KType, internal val set: (View, Any?) -> Unit)

class ViewDefinition internal constructor(
  private val type: KClass<out View>,
  internal val props: Map<String, PropDefinition>,
  internal val events: List<String>,
  internal val onViewDestroys: ((View) -> Unit)?,
) {
  /** A new view, as Expo makes it: with the context and the app context. */
  internal fun create(context: Context, appContext: AppContext): View =
    type.java.getConstructor(Context::class.java, AppContext::class.java).newInstance(context, appContext)
}

@Suppress("FunctionName", "UNCHECKED_CAST")
class ViewDefinitionBuilder<T : View>(private val type: KClass<T>) {
  @PublishedApi internal val props = HashMap<String, PropDefinition>()
  private var events = emptyList<String>()
  private var onViewDestroys: ((View) -> Unit)? = null

  fun Events(vararg names: String) {
    events = names.toList()
  }

  inline fun <reified P> Prop(name: String, crossinline body: (T, P) -> Unit) {
    props[name] = PropDefinition(typeOf<P>()) { view, value -> body(view as T, value as P) }
  }

  fun OnViewDestroys(body: (T) -> Unit) {
    onViewDestroys = { body(it as T) }
  }

  internal fun build() = ViewDefinition(type, props, events, onViewDestroys)
}

/*
 * Stand-in for Expo's module API (expo.modules.kotlin.modules): Module, the ModuleDefinition DSL and
 * what it builds. Each function keeps its body and its parameter types (reified typeOf), so the host
 * calls it with arguments converted from JS values.
 */
package expo.modules.kotlin.modules

import android.view.View
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.functions.Queues
import expo.modules.kotlin.views.ViewDefinition
import expo.modules.kotlin.views.ViewDefinitionBuilder
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.typeOf

abstract class Module {
  lateinit var appContext: AppContext
    internal set

  abstract fun definition(): ModuleDefinitionData
}

@Suppress("FunctionName")
fun Module.ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
  ModuleDefinitionBuilder().apply(block).build()

class ModuleDefinitionData internal constructor(
  val name: String,
  internal val classes: List<ClassDefinition>,
  internal val views: List<ViewDefinition>,
  internal val onActivityEntersBackground: List<() -> Unit>,
)

@Suppress("FunctionName")
class ModuleDefinitionBuilder {
  private var name = ""
  private val classes = ArrayList<ClassDefinition>()
  private val views = ArrayList<ViewDefinition>()
  private val onBackground = ArrayList<() -> Unit>()

  fun Name(name: String) {
    this.name = name
  }

  fun <T : Any> Class(type: KClass<T>, block: ClassComponentBuilder<T>.() -> Unit) {
    classes += ClassComponentBuilder<T>(type.java.simpleName).apply(block).build()
  }

  fun <T : View> View(type: KClass<T>, block: ViewDefinitionBuilder<T>.() -> Unit) {
    views += ViewDefinitionBuilder(type).apply(block).build()
  }

  fun OnActivityEntersBackground(body: () -> Unit) {
    onBackground += body
  }

  internal fun build() = ModuleDefinitionData(name, classes, views, onBackground)
}

/** A function JS calls; [types] are its parameters, the shared object first for a class function. */
class FunctionDefinition(
  val name: String,
  internal val types: List<KType>,
  internal val async: Boolean,
  internal val body: (Array<Any?>) -> Any?,
) {
  internal var queue = Queues.DEFAULT
    private set

  fun runOnQueue(queue: Queues) = apply { this.queue = queue }
}

class ClassDefinition internal constructor(
  val name: String,
  internal val constructor: (() -> Any)?,
  internal val properties: Map<String, (Any) -> Any?>,
  internal val functions: Map<String, FunctionDefinition>,
)

@Suppress("FunctionName", "UNCHECKED_CAST")
class ClassComponentBuilder<T : Any>(private val name: String) {
  private var constructor: (() -> Any)? = null

  @PublishedApi internal val properties = HashMap<String, (Any) -> Any?>()

  @PublishedApi internal val functions = HashMap<String, FunctionDefinition>()

  /**
   * Takes no arguments here, unlike Expo's Constructor, which also accepts JS arguments.
   */
  fun Constructor(body: () -> T) {
    constructor = body
  }

  inline fun <reified O> Property(name: String, crossinline getter: (O) -> Any?) {
    properties[name] = { getter(it as O) }
  }

  /**
   * Only one- and two-parameter Function and three-parameter AsyncFunction overloads exist here;
   * Expo offers more arities.
   */
  inline fun <reified P0> Function(name: String, crossinline body: (P0) -> Any?) =
    define(name, false, listOf(typeOf<P0>())) { body(it[0] as P0) }

  inline fun <reified P0, reified P1> Function(name: String, crossinline body: (P0, P1) -> Any?) =
    define(name, false, listOf(typeOf<P0>(), typeOf<P1>())) { body(it[0] as P0, it[1] as P1) }

  inline fun <reified P0, reified P1, reified P2> AsyncFunction(name: String, crossinline body: (P0, P1, P2) -> Any?) =
    define(name, true, listOf(typeOf<P0>(), typeOf<P1>(), typeOf<P2>())) { body(it[0] as P0, it[1] as P1, it[2] as P2) }

  @PublishedApi
  internal fun define(name: String, async: Boolean, types: List<KType>, body: (Array<Any?>) -> Any?) =
    FunctionDefinition(name, types, async, body).also { functions[name] = it }

  internal fun build() = ClassDefinition(name, constructor, properties, functions)
}

/*
 * Stand-in for the app's JavaScript side, as Expo and React Native present native code to it (there
 * is no JS engine here): get a registered module by name, construct its shared objects, call their
 * functions and read their properties with values converted as Expo converts JS values, settle async
 * calls through a promise, listen to events, release objects as JS garbage collection does, mount the
 * module's view in the current React root view, and listen to React Native device events.
 */
package expo.modules.js

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.facebook.react.ReactHost
import expo.modules.ExpoReactHost
import expo.modules.kotlin.Promise
import expo.modules.kotlin.functions.Queues
import expo.modules.kotlin.modules.ClassDefinition
import expo.modules.kotlin.modules.ModuleDefinitionData
import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record
import expo.modules.kotlin.sharedobjects.SharedObject
import expo.modules.kotlin.views.ExpoView
import expo.modules.kotlin.views.ViewDefinition
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.reflect.KType
import kotlin.reflect.javaType

class JsRuntime(host: ReactHost) {
  private val host = host as ExpoReactHost

  fun requireNativeModule(name: String): JsModule =
    JsModule(host, host.appContext.modules.firstOrNull { it.name == name } ?: throw IllegalArgumentException("No native module $name"))

  /** Listens to React Native device events of [name] (ReactContext.emitDeviceEvent). */
  fun addDeviceEventListener(name: String, listener: (Any?) -> Unit) {
    host.deviceEventListeners.getOrPut(name) { CopyOnWriteArrayList() }.add(listener)
  }
}

class JsModule internal constructor(private val host: ExpoReactHost, private val module: ModuleDefinitionData) {
  /** `new module.ClassName()`: an exception of the constructor reaches the caller. */
  fun construct(className: String): JsObject {
    val type = module.classes.first { it.name == className }
    val native = type.constructor?.invoke() ?: throw IllegalStateException("$className has no constructor")
    return JsObject(type, native as SharedObject)
  }

  /** Mounts the module's view in the current React root view. */
  fun mountView(): JsView {
    val root = host.rootView ?: throw IllegalStateException("No React root view")
    val definition = module.views.single()
    return JsView(definition, definition.create(root.context, host.appContext).also { root.addView(it) })
  }
}

class JsObject internal constructor(private val type: ClassDefinition, val native: SharedObject) {
  fun get(property: String): Any? = type.properties.getValue(property)(native)

  fun call(function: String, vararg args: Any?): Any? {
    val definition = type.functions.getValue(function)
    return definition.body(arguments(definition.types, listOf(this, *args)))
  }

  /** Calls an AsyncFunction: MAIN-queue bodies run posted on the main looper. */
  fun callAsync(function: String, vararg args: Any?): JsPromise {
    val definition = type.functions.getValue(function)
    val promise = JsPromise()
    val run = {
      try {
        val converted = arguments(definition.types.dropLast(1), listOf(this, *args))
        definition.body(arrayOf(*converted, promise))
      } catch (e: Exception) {
        promise.reject("ERR_FUNCTION", e.message, e)
      }
    }
    if (definition.queue == Queues.MAIN) Handler(Looper.getMainLooper()).post { run() } else run()
    return promise
  }

  fun addListener(event: String, listener: (Map<String, Any?>?) -> Unit) {
    native.listeners.getOrPut(event) { CopyOnWriteArrayList() }.add(listener)
  }

  /** JS garbage collection released the object. */
  fun release() = native.sharedObjectDidRelease()
}

class JsPromise : Promise {
  var settled = false
    private set
  var value: Any? = null
    private set
  var code: String? = null
    private set
  var message: String? = null
    private set

  override fun resolve(value: Any?) = settle { this.value = value }

  override fun reject(code: String, message: String?, cause: Throwable?) =
    settle {
      this.code = code
      this.message = message
    }

  private fun settle(block: () -> Unit) {
    if (settled) return
    settled = true
    block()
  }
}

class JsView internal constructor(private val definition: ViewDefinition, val view: View) {
  fun setProp(name: String, value: Any?) {
    val prop = definition.props.getValue(name)
    prop.set(view, convert(value, prop.type))
  }

  /** Listens to a view event, which the view must declare in Events. */
  fun addListener(event: String, listener: (Any?) -> Unit) {
    require(event in definition.events) { "$event is not an event of this view" }
    (view as ExpoView).eventListeners[event] = listener
  }

  fun unmount() {
    definition.onViewDestroys?.invoke(view)
    (view.parent as? ViewGroup)?.removeView(view)
  }
}

private fun arguments(types: List<KType>, values: List<Any?>): Array<Any?> {
  require(types.size == values.size) { "Expected ${types.size - 1} arguments, got ${values.size - 1}" }
  return Array(types.size) { convert(values[it], types[it]) }
}

/** A JS value as the declared type: null only where it is nullable. */
@OptIn(ExperimentalStdlibApi::class)
private fun convert(value: Any?, type: KType): Any? {
  if (value == null) {
    require(type.isMarkedNullable) { "null given for non-null $type" }
    return null
  }
  return convert(value, type.javaType)
}

/** Numbers become the declared number type, maps the declared Record, lists their element type, shared objects their native. */
private fun convert(value: Any, type: Type): Any {
  val raw = rawClass(type)
  val boxed = raw.kotlin.javaObjectType
  val converted: Any =
    when {
      value is JsObject -> value.native
      boxed == Double::class.javaObjectType -> (value as Number).toDouble()
      boxed == Float::class.javaObjectType -> (value as Number).toFloat()
      boxed == Int::class.javaObjectType -> (value as Number).toInt()
      List::class.java.isAssignableFrom(raw) ->
        (value as List<*>).map { convert(it ?: throw IllegalArgumentException("null in list"), (type as ParameterizedType).actualTypeArguments[0]) }
      Record::class.java.isAssignableFrom(raw) -> record(value as Map<*, *>, raw)
      else -> value
    }
  require(boxed.isInstance(converted)) { "${value::class.java.simpleName} given for ${raw.simpleName}" }
  return converted
}

private fun rawClass(type: Type): Class<*> =
  when (type) {
    is ParameterizedType -> type.rawType as Class<*>
    is WildcardType -> rawClass(type.upperBounds[0])
    else -> type as Class<*>
  }

/** A record filled by its @Field properties; missing (or null) keys keep their defaults. */
private fun record(values: Map<*, *>, type: Class<*>): Any {
  val record = type.getDeclaredConstructor().newInstance()
  for (field in type.declaredFields) {
    val annotation = field.getAnnotation(Field::class.java) ?: continue
    val value = values[annotation.key.ifEmpty { field.name }] ?: continue
    field.isAccessible = true
    field.set(record, convert(value, field.genericType))
  }
  return record
}

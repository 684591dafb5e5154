/* Stand-in for Expo's Queues (expo.modules.kotlin.functions): where an async function's body runs. */
package expo.modules.kotlin.functions

enum class Queues { MAIN, DEFAULT }

/* Stand-in for Expo's UseCSSProps decorator (expo.modules.kotlin.views.decorators); plain: no JS styles reach the stand-in's views. */
package expo.modules.kotlin.views.decorators

import expo.modules.kotlin.views.ViewDefinitionBuilder

fun ViewDefinitionBuilder<*>.UseCSSProps() {}

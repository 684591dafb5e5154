/* Stand-in for Expo's SplashScreenManager (expo.modules.splashscreen); plain, as the stand-in shows no splash screen. */
package expo.modules.splashscreen

import android.app.Activity

object SplashScreenManager {
  fun registerOnActivity(activity: Activity) {}
}

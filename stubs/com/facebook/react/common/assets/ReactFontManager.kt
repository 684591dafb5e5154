/* Stand-in for React Native's ReactFontManager (com.facebook.react.common.assets): a typeface by family name. */
package com.facebook.react.common.assets

import android.content.res.AssetManager
import android.graphics.Typeface

class ReactFontManager private constructor() {
  fun getTypeface(fontFamilyName: String, style: Int, assetManager: AssetManager): Typeface = Typeface.create(fontFamilyName, style)

  companion object {
    private val instance = ReactFontManager()

    @JvmStatic
    fun getInstance() = instance
  }
}

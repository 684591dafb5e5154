/*
 * A stateless action that passes a content fit string, which may be null, to the view.
 */
package media.tessera.ottnativeplayer

internal object SetContentFitAction : (OttNativePlayerView, String?) -> Unit {
  override fun invoke(view: OttNativePlayerView, contentFit: String?) {
    view.setContentFit(contentFit)
  }
}

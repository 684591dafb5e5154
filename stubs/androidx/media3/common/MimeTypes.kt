/* Stand-in for Media3's MimeTypes (androidx.media3.common): the types the project and the stand-in engine use. */
package androidx.media3.common

object MimeTypes {
  const val APPLICATION_M3U8 = "application/x-mpegURL"
  const val VIDEO_MP4 = "video/mp4"
}

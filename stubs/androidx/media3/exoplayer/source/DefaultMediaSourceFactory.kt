/*
 * Stand-in for Media3's DefaultMediaSourceFactory (androidx.media3.exoplayer.source): holds the data
 * source factory and the local ad insertion components, and reads a media item for the stand-in
 * engine. HLS: a master playlist's variants (RESOLUTION) are the video tracks and its AUDIO and
 * SUBTITLES renditions the audio and text tracks; the first variant's media playlist, or the
 * playlist itself, gives the duration (sum of #EXTINF) and liveness (no #EXT-X-ENDLIST). MP4: the
 * duration from the mvhd box. No segment is read.
 */
package androidx.media3.exoplayer.source

import android.content.Context
import android.net.Uri
import androidx.media3.common.AdViewProvider
import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.ParserException
import androidx.media3.common.TrackGroup
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.source.ads.AdsLoader
import java.nio.ByteBuffer

/**
 * Load fetches the whole resource through the current data source factory and chooses a parser by
 * sniffing its bytes: up to the first 64 bytes, after any BOM or whitespace, starting with #EXTM3U
 * go to hls; otherwise four known box names at offset 4 go to mp4. Hls may make one more read for
 * the first variant's playlist, while mp4 walks nested boxes with box to reach mvhd. Setters
 * return this for chaining.
 */
class DefaultMediaSourceFactory(context: Context) {
  /**
   * Media3's DefaultMediaSourceFactory(context) starts with a DefaultDataSource.Factory built from
   * the context, which also reads local files and content URIs; this stub ignores context and
   * starts with an HTTP data source factory.
   */
  private var dataSourceFactory: DataSource.Factory = DefaultHttpDataSource.Factory()
  internal var adsLoaderProvider: AdsLoader.Provider? = null
    private set
  internal var adViewProvider: AdViewProvider? = null
    private set

  fun setDataSourceFactory(dataSourceFactory: DataSource.Factory) = apply { this.dataSourceFactory = dataSourceFactory }

  fun setLocalAdInsertionComponents(adsLoaderProvider: AdsLoader.Provider, adViewProvider: AdViewProvider) =
    apply {
      this.adsLoaderProvider = adsLoaderProvider
      this.adViewProvider = adViewProvider
    }

  /** Reads [item]; IOExceptions tell why it can't be played. */
  internal fun load(item: MediaItem): LoadedMedia {
    val uri = item.localConfiguration!!.uri
    val bytes = read(uri)
    if (startsWith(bytes, "#EXTM3U")) return hls(uri, String(bytes))
    if (bytes.size >= 8 && String(bytes, 4, 4) in MP4_FIRST_BOXES) return mp4(bytes)
    throw ParserException("Unsupported content at $uri", contentIsMalformed = false)
  }

  private fun read(uri: Uri) = dataSourceFactory.createDataSource().readAll(DataSpec(uri))

  private fun hls(uri: Uri, text: String): LoadedMedia {
    val lines = text.lines().map { it.trim() }.filter { it.isNotEmpty() }
    val video = ArrayList<Format>()
    val audio = ArrayList<TrackGroup>()
    val subtitles = ArrayList<TrackGroup>()
    var firstVariant: Uri? = null
    lines.forEachIndexed { i, line ->
      if (line.startsWith("#EXT-X-STREAM-INF:")) {
        val attrs = attributes(line)
        val size = attrs["RESOLUTION"]?.split('x')?.mapNotNull { it.toIntOrNull() }
        video += Format(id = "video:${video.size}", sampleMimeType = MimeTypes.APPLICATION_M3U8,
          width = size?.getOrNull(0) ?: Format.NO_VALUE, height = size?.getOrNull(1) ?: Format.NO_VALUE)
        if (firstVariant == null) firstVariant = lines.drop(i + 1).firstOrNull { !it.startsWith("#") }?.let { resolve(uri, it) }
      } else if (line.startsWith("#EXT-X-MEDIA:")) {
        val attrs = attributes(line)
        val format = Format(id = attrs["NAME"], language = attrs["LANGUAGE"], label = attrs["NAME"])
        when (attrs["TYPE"]) {
          "AUDIO" -> audio += TrackGroup(C.TRACK_TYPE_AUDIO, listOf(format))
          "SUBTITLES" -> subtitles += TrackGroup(C.TRACK_TYPE_TEXT, listOf(format))
        }
      }
    }
    val media = firstVariant?.let { String(read(it)) } ?: text
    if (!media.trimStart().startsWith("#EXTM3U")) throw ParserException("Not a media playlist", contentIsMalformed = true)
    val live = !media.contains("#EXT-X-ENDLIST")
    val seconds =
      media.lines().filter { it.startsWith("#EXTINF:") }.sumOf {
        it.substringAfter(':').substringBefore(',').trim().toDoubleOrNull()
          ?: throw ParserException("Bad #EXTINF: $it", contentIsMalformed = true)
      }
    if (video.isEmpty()) video += Format(id = "video:0", sampleMimeType = MimeTypes.APPLICATION_M3U8)
    val groups = listOf(TrackGroup(C.TRACK_TYPE_VIDEO, video)) + audio + subtitles
    return LoadedMedia(if (live) C.TIME_UNSET else (seconds * 1000).toLong(), live, groups)
  }

  private fun mp4(bytes: ByteArray): LoadedMedia {
    val moov = box(ByteBuffer.wrap(bytes), "moov") ?: throw ParserException("No moov box", contentIsMalformed = true)
    val mvhd = box(moov, "mvhd") ?: throw ParserException("No mvhd box", contentIsMalformed = true)
    val version = mvhd.get().toInt()
    mvhd.position(mvhd.position() + 3 + if (version == 1) 16 else 8)
    val timescale = mvhd.int.toLong() and 0xFFFFFFFFL
    val duration = if (version == 1) mvhd.long else mvhd.int.toLong() and 0xFFFFFFFFL
    if (timescale == 0L) throw ParserException("Zero timescale", contentIsMalformed = true)
    val format = Format(id = "video:0", sampleMimeType = MimeTypes.VIDEO_MP4)
    return LoadedMedia(duration * 1000 / timescale, false, listOf(TrackGroup(C.TRACK_TYPE_VIDEO, listOf(format))))
  }

  /** The body of the first box of [type] among the boxes in [data], or null. */
  private fun box(data: ByteBuffer, type: String): ByteBuffer? {
    val buffer = data.slice()
    while (buffer.remaining() >= 8) {
      val start = buffer.position()
      var size = buffer.int.toLong() and 0xFFFFFFFFL
      val name = ByteArray(4).also { buffer.get(it) }
      var header = 8
      if (size == 1L) {
        size = buffer.long
        header = 16
      } else if (size == 0L) {
        size = (buffer.limit() - start).toLong()
      }
      if (size < header || start + size > buffer.limit()) throw ParserException("Bad box size", contentIsMalformed = true)
      if (String(name) == type) {
        return buffer.duplicate().apply {
          position(start + header)
          limit((start + size).toInt())
        }.slice()
      }
      buffer.position((start + size).toInt())
    }
    return null
  }

  private fun attributes(line: String): Map<String, String> =
    ATTRIBUTE.findAll(line.substringAfter(':')).associate { it.groupValues[1] to it.groupValues[2].trim('"') }

  private fun resolve(base: Uri, reference: String) = Uri.parse(java.net.URI(base.toString()).resolve(reference).toString())

  private fun startsWith(bytes: ByteArray, prefix: String) =
    String(bytes, 0, minOf(bytes.size, 64)).trimStart('\uFEFF', ' ', '\n', '\r', '\t').startsWith(prefix)

  private companion object {
    val ATTRIBUTE = Regex("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)")
    val MP4_FIRST_BOXES = setOf("ftyp", "moov", "free", "mdat")
  }
}

/** What the engine knows of a read item: duration in ms ([C.TIME_UNSET] when live) and its track groups. */
internal class LoadedMedia(val durationMs: Long, val live: Boolean, val groups: List<TrackGroup>)

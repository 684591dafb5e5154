package media.tessera.ottnativeplayer

/**
 * Being file-private, this tag is usable only inside this file.
 */
private const val CSAI_TAG = "ott-native-player:csai"

package de.l11n.gettext4k.mo

import de.l11n.gettext4k.getFileSystem
import java.nio.charset.Charset
import kotlin.text.Charsets
import okio.Path
import okio.Path.Companion.toPath
import okio.buffer
import okio.use

suspend fun MoDataParser.parseMoData(
    filePath: String,
    expectedLang: String?
) = MoDataParser.parseMoData(filePath.toPath(), expectedLang)

/**
 * Without an explicit charset, parsing defaults to UTF-8.
 */
suspend fun MoDataParser.parseMoData(
    filePath: Path,
    expectedLang: String? = null
) = MoDataParser.parseMoData(filePath, Charsets.UTF_8, expectedLang)

suspend fun MoDataParser.parseMoData(
    filePath: String,
    presetCharset: Charset,
    expectedLang: String?
) = MoDataParser.parseMoData(filePath.toPath(), presetCharset, expectedLang)

suspend fun MoDataParser.parseMoData(
    filePath: Path,
    presetCharset: Charset,
    expectedLang: String? = null
): MoData? {
    // Absolute paths are used as given; relative ones are resolved against the canonical working
    // directory, so a missing file still reaches the exists check.
    val actualFilePath = if (filePath.isAbsolute) {
        filePath
    } else {
        getFileSystem().canonicalize(".".toPath()) / filePath
    }
    if (!getFileSystem().exists(actualFilePath)) {
        // RETURN NULL: non-existing file
        return null
    }
    // The metadata lookup follows the exists check, so a missing file returns null instead of
    // throwing.
    if (!getFileSystem().metadataOrNull(actualFilePath)!!.isRegularFile) {
        throw IllegalArgumentException("cannot parse single MoData file from non file path")
    }
    // Reads the whole file into memory before parsing, and use closes the source even if the read
    // throws.
    val data = getFileSystem().source(actualFilePath).buffer().use { it.readByteArray() }
    return MoDataParser.parseMoData(data, presetCharset, expectedLang)
}

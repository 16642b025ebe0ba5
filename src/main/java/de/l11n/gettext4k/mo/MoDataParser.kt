package de.l11n.gettext4k.mo

import de.l11n.gettext4k.getFileSystem
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.Charset
import kotlin.text.Charsets
import okio.Path
import okio.Path.Companion.toPath
import okio.buffer
import okio.use

/**
 * Reads compiled GNU gettext catalogues (.mo files) into [MoData].
 */
object MoDataParser {
    /**
     * This is the .mo magic number. toInt keeps its bit pattern, so as an Int it is negative.
     */
    private const val MAGIC = 0x950412de.toInt()

    /**
     * [parseMoData] reads [data] as a .mo file whose strings are UTF-8.
     *
     * @see parseMoData
     */
    fun parseMoData(data: ByteArray, expectedLang: String?): MoData? =
        parseMoData(data, Charsets.UTF_8, expectedLang)

    /**
     * [parseMoData] reads [data] in the GNU .mo layout and decodes its strings with [presetCharset].
     * Entries are kept as stored: plural forms and contexts stay in their msgid.
     *
     * @param[expectedLang] language the catalogue must be for, or null for any; it is the catalogue's
     * language when the header names none
     * @return the catalogue, or null when [data] is no .mo file or its header names another language
     * than [expectedLang]
     */
    fun parseMoData(data: ByteArray, presetCharset: Charset, expectedLang: String?): MoData? {
        // The header ends with the two table offsets at bytes 12 and 16, so fewer than 20 bytes
        // cannot hold it.
        if (data.size < 20) return null
        // The magic number is written in the file's byte order, which holds for every later number.
        val buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN)
        // order changes the buffer in place. When the little-endian read misses, the buffer stays
        // big-endian for every later read.
        if (buffer.getInt(0) != MAGIC && buffer.order(ByteOrder.BIG_ENDIAN).getInt(0) != MAGIC) return null

        // A table row is a length and an offset; a row or a string outside the data is a broken file.
        fun string(table: Int, index: Int): String? {
            // The row is computed as Long so a large table offset or index cannot overflow Int;
            // e.g. table 28 and index 2 give row 44.
            val row = table.toLong() + 8L * index
            if (table < 0 || row + 8 > data.size) return null
            val length = buffer.getInt(row.toInt())
            val offset = buffer.getInt(row.toInt() + 4)
            // offset plus length is summed as Long, so a huge length cannot wrap round and pass
            // the check.
            if (length < 0 || offset < 0 || offset.toLong() + length > data.size) return null
            return String(data, offset, length, presetCharset)
        }

        val originalsTable = buffer.getInt(12)
        val translationsTable = buffer.getInt(16)
        val translations = mutableMapOf<String, String>()
        // A count of zero or less gives no rows and an empty catalogue. Any broken row rejects the
        // whole file.
        for (index in 0 until buffer.getInt(8)) {
            val msgid = string(originalsTable, index) ?: return null
            // A repeated msgid keeps the translation of its last row.
            translations[msgid] = string(translationsTable, index) ?: return null
        }

        // The header is the translation of the empty msgid.
        val language = translations[""]?.lineSequence()
            ?.firstOrNull { it.startsWith("Language:") }
            ?.substringAfter(":")?.trim()?.ifEmpty { null }
        // A header without a Language line matches any expected language.
        if (expectedLang != null && language != null && language != expectedLang) return null
        return MoData(language ?: expectedLang, translations)
    }
}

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

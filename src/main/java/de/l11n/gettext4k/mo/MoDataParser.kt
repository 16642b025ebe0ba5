package de.l11n.gettext4k.mo

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.charset.Charset

/**
 * Reads compiled GNU gettext catalogues (.mo files) into [MoData].
 */
object MoDataParser {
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
        if (data.size < 20) return null
        // The magic number is written in the file's byte order, which holds for every later number.
        val buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN)
        if (buffer.getInt(0) != MAGIC && buffer.order(ByteOrder.BIG_ENDIAN).getInt(0) != MAGIC) return null

        // A table row is a length and an offset; a row or a string outside the data is a broken file.
        fun string(table: Int, index: Int): String? {
            val row = table.toLong() + 8L * index
            if (table < 0 || row + 8 > data.size) return null
            val length = buffer.getInt(row.toInt())
            val offset = buffer.getInt(row.toInt() + 4)
            if (length < 0 || offset < 0 || offset.toLong() + length > data.size) return null
            return String(data, offset, length, presetCharset)
        }

        val originalsTable = buffer.getInt(12)
        val translationsTable = buffer.getInt(16)
        val translations = mutableMapOf<String, String>()
        for (index in 0 until buffer.getInt(8)) {
            val msgid = string(originalsTable, index) ?: return null
            translations[msgid] = string(translationsTable, index) ?: return null
        }

        // The header is the translation of the empty msgid.
        val language = translations[""]?.lineSequence()
            ?.firstOrNull { it.startsWith("Language:") }
            ?.substringAfter(":")?.trim()?.ifEmpty { null }
        if (expectedLang != null && language != null && language != expectedLang) return null
        return MoData(language ?: expectedLang, translations)
    }
}

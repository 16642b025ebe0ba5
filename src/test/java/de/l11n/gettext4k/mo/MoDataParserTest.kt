/*
 * Exercises MoDataParser's path overloads, its magic and bounds checks and its preset charset,
 * plus the domain filtering and ordering of collectMoDataInPath.
 */
package de.l11n.gettext4k.mo

import de.l11n.gettext4k.FR_FILE
import de.l11n.gettext4k.MO_DIR
import de.l11n.gettext4k.collectMoDataInPath
import kotlinx.coroutines.runBlocking
import okio.Path.Companion.toPath
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

class MoDataParserTest {
    @Test
    fun `parses a file from a path as String and as okio Path`() = runBlocking<Unit> {
        assertEquals("de", MoDataParser.parseMoData("$MO_DIR/de/extra.mo", null)?.language)
        // A missing absolute path fails the exists check and yields null rather than an exception.
        assertNull(MoDataParser.parseMoData("/missing/messages.mo".toPath()))
        assertNull(MoDataParser.parseMoData("missing.mo", null))
        // MO_DIR exists but is no regular file, which throws instead of returning null.
        assertThrows<IllegalArgumentException> { runBlocking { MoDataParser.parseMoData(MO_DIR, null) } }
    }

    @Test
    fun `reads both byte orders and the preset charset, and refuses other bytes`() = runBlocking<Unit> {
        assertEquals("Bonjour", MoDataParser.parseMoData(FR_FILE.toPath())?.translations?.get("Hello"))
        val latin1 = MoDataParser.parseMoData("src/test/resources/latin1.mo", Charsets.ISO_8859_1, null)
        // The preset ISO-8859-1 charset decodes the umlaut and sharp s of this catalogue.
        assertEquals("Tschüß", latin1?.translations?.get("Bye"))
        // Forty zero bytes pass the size check but match the magic in neither byte order.
        assertNull(MoDataParser.parseMoData(ByteArray(40), null))
        val bytes = java.io.File(FR_FILE).readBytes()
        // The header survives, but table rows or strings reach past the 30 bytes kept, so the
        // whole parse yields null.
        assertNull(MoDataParser.parseMoData(bytes.copyOf(30), null))
    }

    @Test
    fun `collects a locale's catalogues of the given domains`() = runBlocking<Unit> {
        val all = collectMoDataInPath(MO_DIR.toPath(), "de", listOf("messages", "extra"))
        assertEquals(listOf("Hallo", "Servus"), all.map { it.translations["Hello"] })
        assertEquals(1, collectMoDataInPath(MO_DIR.toPath(), "de", listOf("messages")).size)
    }
}

/*
 * Checks GettextBuilder and MultiLangGettextBuilder against the catalogues under MO_DIR, running
 * each suspending create inside runBlocking. Each test compares translations of "Hello" with fixed
 * strings. GettextBuilder is expected to throw IllegalArgumentException when it has no catalogue
 * to load. MultiLangGettextBuilder is expected to fall back to the msgid instead.
 */
package de.l11n.gettext4k

import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows

/**
 * Relative path, resolved against the working directory, so the tests must run from a directory
 * that contains src.
 */
const val MO_DIR = "src/test/resources/mo"
const val FR_FILE = "$MO_DIR/fr/LC_MESSAGES/messages.mo"

class GettextBuilderTest {
    @Test
    fun `loads a locale directory and falls back from a regional locale`() = runBlocking<Unit> {
        val gettext = GettextBuilder.create(MO_DIR, "de", listOf("messages", "extra"))
        assertEquals("Hallo", gettext.gettext("Hello"))
        assertEquals("Danke", gettext.gettext("Thanks"))
        assertEquals("Unknown", gettext.gettext("Unknown"))
        assertEquals("Hallo", GettextBuilder.create(MO_DIR, "de_AT").gettext("Hello"))
        assertThrows<IllegalArgumentException> { runBlocking { GettextBuilder.create("missing", "de") } }
        assertThrows<IllegalArgumentException> { runBlocking { GettextBuilder.create(MO_DIR, "it") } }
    }

    @Test
    fun `looks domains up in the order given, whichever folder they lie in`() = runBlocking<Unit> {
        assertEquals("Hallo", GettextBuilder.create(MO_DIR, "de", listOf("messages", "extra")).gettext("Hello"))
        // Both domains translate "Hello"; swapping their order changes the result because Gettext
        // takes the first catalogue that holds the msgid.
        assertEquals("Servus", GettextBuilder.create(MO_DIR, "de", listOf("extra", "messages")).gettext("Hello"))
    }

    @Test
    fun `loads one file and refuses a locale its header contradicts`() = runBlocking<Unit> {
        assertEquals("Bonjour", GettextBuilder.create(FR_FILE, "fr").gettext("Hello"))
        // The French header contradicts "de", so MoDataParser yields null for it and the builder
        // is expected to throw.
        assertThrows<IllegalArgumentException> { runBlocking { GettextBuilder.create(FR_FILE, "de") } }
    }

    @Test
    fun `loads every language of a directory, none of a missing path and one file`() = runBlocking<Unit> {
        val multi = MultiLangGettextBuilder.create(MO_DIR)
        assertEquals("Hallo", multi.gettext("de", "Hello"))
        assertEquals("Bonjour", multi.gettext("fr", "Hello"))
        // No Gettext has the language "it", so MultiLangGettext returns the msgid unchanged.
        assertEquals("Hello", multi.gettext("it", "Hello"))
        assertEquals("Hello", MultiLangGettextBuilder.create("missing").gettext("de", "Hello"))
        assertEquals("Bonjour", MultiLangGettextBuilder.create(FR_FILE).gettext("fr", "Hello"))
    }
}

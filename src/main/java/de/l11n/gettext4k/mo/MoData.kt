package de.l11n.gettext4k.mo

/**
 * One parsed gettext catalogue.
 *
 * @property language the `Language:` of the catalogue's header, or the language it was expected to be
 * for when the header names none
 * @property translations each msgid of the catalogue mapped to its msgstr, as stored in the file
 */
data class MoData(
    val language: String?,
    val translations: Map<String, String>,
)

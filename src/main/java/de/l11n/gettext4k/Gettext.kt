package de.l11n.gettext4k

import de.l11n.gettext4k.mo.MoData

/**
 * Translates at runtime with the catalogues of one language. The catalogues are looked up in list
 * order, which is the priority of their domains.
 */
class Gettext(private val moData: List<MoData>) {
    /**
     * A single catalogue becomes a one-element list, so lookups behave exactly as with one domain.
     */
    constructor(moData: MoData) : this(listOf(moData))

    /** The language of the catalogues, or null when none names one. */
    val language: String? = moData.firstNotNullOfOrNull { it.language }

    /**
     * @return the translation of [msgid] from the first catalogue that holds it, else [msgid] itself
     */
    fun gettext(msgid: String): String = moData.firstNotNullOfOrNull { it.translations[msgid] } ?: msgid
}

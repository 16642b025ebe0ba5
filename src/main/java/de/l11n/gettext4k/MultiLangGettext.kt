package de.l11n.gettext4k

import de.l11n.gettext4k.mo.MoData

/**
 * Translates at runtime into each loaded language, with one [Gettext] per language.
 */
class MultiLangGettext(private val gettexts: List<Gettext>) {
    /**
     * @return the translation of [msgid] into [language], or [msgid] itself when that language is
     * not loaded
     */
    fun gettext(language: String, msgid: String): String =
        gettexts.firstOrNull { it.language == language }?.gettext(msgid) ?: msgid

    /**
     * groupBy keeps languages in first-seen order. Catalogues with a null language form their own
     * group, which no lookup by a String language ever reaches.
     */
    companion object {
        /**
         * [create] groups the catalogues by language, keeping their order, into one [Gettext] per language.
         */
        fun create(moData: List<MoData>): MultiLangGettext =
            MultiLangGettext(moData.groupBy { it.language }.values.map { Gettext(it) })
    }
}

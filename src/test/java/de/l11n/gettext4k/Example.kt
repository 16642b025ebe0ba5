package de.l11n.gettext4k

import kotlinx.coroutines.runBlocking

/**
 * Example: with the arguments `<dir> <locale> <msgid>...` it loads `<dir>` with [GettextBuilder] for
 * `<locale>` and with [MultiLangGettextBuilder], and prints each msgid with both translations.
 */
fun main(args: Array<String>) = runBlocking {
    // Destructuring throws when fewer than two arguments are given; every further argument is a
    // msgid.
    val (dir, locale) = args
    val gettext = GettextBuilder.create(dir, locale)
    val multiLang = MultiLangGettextBuilder.create(dir)
    args.drop(2).forEach { println("$it: ${gettext.gettext(it)} / ${multiLang.gettext(locale, it)}") }
}

package de.l11n.gettext4k

import de.l11n.gettext4k.mo.MoDataParser
import io.github.oshai.kotlinlogging.KLogger
import io.github.oshai.kotlinlogging.KotlinLogging
import okio.Path
import okio.Path.Companion.toPath
import okio.buffer

/**
 * Entry point for loading existing gettext translation and instantating a [Gettext] object for
 * runtime translation.
 */
object GettextBuilder {
    private val logger: KLogger = KotlinLogging.logger(GettextBuilder::class.simpleName ?: "Anonymous GettextBuilder")

    /**
     * [create] loads the gettext MoData from the given [basePath] for the given [locale]. Translation
     * files are being filtered by the given [domains].
     *
     * @throws IllegalArgumentException if no gettext MoFile exists for the configuration
     *
     * @param[basePath] can be either a direct file path or directory containing compiled gettext base files
     * @param[locale] valid locale identifier string such as en_US, fr or en
     * @param[domains] list of already sorted gettext domains. The order of the domains in this list
     * determines their priority for translation lookups within the [Gettext] instance
     * @return [Gettext] instance holding an internal [de.l11n.gettext4k.mo.MoData] instances
     */
    suspend fun create(
        basePath: String,
        locale: String,
        domains: List<String> = listOf("messages"),
    ): Gettext = create(basePath.toPath(), locale, domains)

    /**
     * [create] loads the gettext MoData from the given [basePath] for the given [locale]. Translation
     * files are being filtered by the given [domains].
     *
     * @throws IllegalArgumentException if no gettext MoFile exists for the configuration
     *
     * @param[basePath] can be either a direct file path or directory containing compiled gettext base files.
     * If [basePath] points to a file the [domains] property should be ignored.
     * @param[locale] valid locale identifier string such as en_US, fr or en.
     * @param[domains] list of already sorted gettext domains. The order of the domains in this list
     * determines their priority for translation lookups within the [Gettext] instance
     * @return [Gettext] instance holding an internal [de.l11n.gettext4k.mo.MoData] instances
     */
    suspend fun create(
        basePath: Path,
        locale: String,
        domains: List<String> = listOf("messages"),
    ): Gettext {
        // This is checked first, so a missing path fails with IllegalArgumentException before any
        // metadata or locale lookup.
        require(getFileSystem().exists(basePath)) { "cannot create gettext instance if translation files do not exist" }

        val metadata = getFileSystem().metadataOrNull(basePath)
        // A regular file is parsed directly as one MoData and the domains are ignored. A directory
        // falls through to the per-locale subdirectory lookup below.
        if (metadata?.isRegularFile == true) {
            // The whole file is read into memory before parsing, and use closes the source even if
            // reading throws.
            getFileSystem().source(basePath).buffer().use { it.readByteArray() }.let {
                return Gettext(
                    requireNotNull(MoDataParser.parseMoData(it, locale)) {
                        "could not parse MoData from given file. Please check your configuration"
                    },
                )
            }
        }

        // The locale subdirectory is checked against the canonical base path here, but the
        // fallback and the final check below resolve against the base path as given.
        if (!getFileSystem().exists(getFileSystem().canonicalize(basePath)
                .resolve(locale)) && locale.contains("_")
        ) {
            // Fallback only for locales with a region part: "en_US" with no "en_US" subdirectory
            // retries as "en" when that subdirectory exists. The recursive call passes "en", which
            // has no underscore, so it recurses at most once.
            if (getFileSystem().exists(basePath.resolve(locale.split("_")[0]))
            ) {
                logger.error {
                    "no subdirectory for locale " +
                        "$locale found trying ${locale.split("_")[0]}"
                }
                return create(basePath, locale.split("_")[0], domains)
            }
        }

        // A locale without an underscore, or a regional locale with no matching base-language
        // directory, fails here with IllegalArgumentException.
        require(
            getFileSystem().exists(basePath.resolve(locale)),
        ) { "no valid file for locale \"$locale\" is existing in basePath \"$basePath\"" }

        // The domains order is kept as given, since it sets the lookup priority inside Gettext.
        return Gettext(
            collectMoDataInPath(
                basePath,
                locale,
                domains,
            ),
        )
    }
}

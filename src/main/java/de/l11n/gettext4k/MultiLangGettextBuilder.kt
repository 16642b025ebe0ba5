package de.l11n.gettext4k

import de.l11n.gettext4k.mo.MoDataParser
import io.github.oshai.kotlinlogging.KotlinLogging
import okio.Path
import okio.Path.Companion.toPath
import okio.buffer

public object MultiLangGettextBuilder {
    /**
     * simpleName can be null on some platforms, so a fixed name is used as fallback.
     */
    private val logger = KotlinLogging.logger(MultiLangGettextBuilder::class.simpleName ?: "Okio MultiLangGettextBuilder")

    /**
     * @param basePath to the gettext files directory
     * @param domains gettext domains to load
     *
     * @return MultiLangGettext that used the provided MO-Files in this directory
     */
    public suspend fun create(basePath: String, domains: List<String> = listOf("messages")): MultiLangGettext {
        return create(basePath.toPath(), domains)
    }

    /**
     * @param basePath to the gettext files directory or to a single MO file
     * @param domains gettext domains to load
     *
     * @return MultiLangGettext that used the provided MO-Files in this directory
     */
    public suspend fun create(basePath: Path, domains: List<String> = listOf("messages")): MultiLangGettext {
        // A missing path is logged and produces an empty MultiLangGettext instead of throwing.
        if(!getFileSystem().exists(basePath)) {
            logger.error { "Path \"$basePath\" does not exist" }
            return MultiLangGettext(emptyList())
        }

        // Metadata can be null even after the existence check, in which case the path is treated
        // as a directory.
        val metadata = getFileSystem().metadataOrNull(basePath)
        if(metadata != null && metadata.isRegularFile) {
            // given path points to an MO file
            val bytes = getFileSystem().source(basePath).buffer().use { it.readByteArray() }
            // Unlike a missing path, an unparsable single file fails loudly; the null argument
            // passes no language name to the parser.
            val mo = MoDataParser.parseMoData(bytes, null) ?: throw IllegalArgumentException("could not parse MoData from given file. Please check your configuration")

            return MultiLangGettext(listOf(Gettext(mo)))
        }


        val path = basePath
        // A null listing (not a directory or unreadable) yields an empty MultiLangGettext rather
        // than an error.
        val list = getFileSystem().listOrNull(path)
        if (list != null) {
            // every subdirectory is treated as a language directory
            val moData = list
                .filter { resultPath -> getFileSystem().metadataOrNull(resultPath)?.isDirectory == true }
                .map { resultPath -> resultPath.toString().replace(path.toString(), "") }
                .map { if(it.startsWith(Path.DIRECTORY_SEPARATOR)) it.replaceFirst(Path.DIRECTORY_SEPARATOR, "") else it }
                .map { if(it.startsWith("\\")) it.replaceFirst("\\", "") else it }
                .map { if(it.startsWith("/")) it.replaceFirst("/", "") else it }
                .flatMap { languageName -> collectMoDataInPath(path, languageName, domains) }

            return MultiLangGettext.create(moData)

        } else {
            return MultiLangGettext.create(emptyList())
        }
    }
}

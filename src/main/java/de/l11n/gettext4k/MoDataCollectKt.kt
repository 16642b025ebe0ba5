package de.l11n.gettext4k

import de.l11n.gettext4k.mo.MoData
import de.l11n.gettext4k.mo.MoDataParser
import okio.Path
import okio.buffer

/**
 * Returns parsed .mo catalogs for the locale; a missing directory (listOrNull gives null) just
 * contributes nothing, so an absent locale yields an empty list.
 */
suspend fun collectMoDataInPath(
    basePath: Path,
    locale: String,
    domains: List<String>,
): List<MoData> {
    val result = mutableListOf<MoData>()

    // .mo files under <locale>/LC_MESSAGES come first, then those directly under <locale>
    getFileSystem()
        .listOrNull(basePath / locale / "LC_MESSAGES")
        ?.filter { getFileSystem().metadataOrNull(it)?.isRegularFile ?: false }
        ?.filter { domains.contains(it.name.substringBeforeLast(".")) }
        ?.filter { it.name.split(".").last() == "mo" }
        ?.forEach { f ->
            val bytes = getFileSystem().source(f).buffer().use { it.readByteArray() }
            // Files that fail to parse (null) are skipped silently rather than aborting the whole
            // collection.
            val data = MoDataParser.parseMoData(bytes, null)
            if (data != null) {
                result.add(data)
            }
        }

    // Same filters as above; order in the result follows directory order, LC_MESSAGES entries
    // first.
    getFileSystem()
        .listOrNull(basePath / locale)
        ?.filter { getFileSystem().metadataOrNull(it)?.isRegularFile ?: false }
        ?.filter { domains.contains(it.name.substringBeforeLast(".")) }
        ?.filter { it.name.split(".").last() == "mo" }
        ?.forEach { f ->
            val bytes = getFileSystem().source(f).buffer().use { it.readByteArray() }
            val data = MoDataParser.parseMoData(bytes, null)
            if (data != null) {
                result.add(data)
            }
        }

    return result
}

package de.l11n.gettext4k

import de.l11n.gettext4k.mo.MoData
import de.l11n.gettext4k.mo.MoDataParser
import okio.Path
import okio.buffer

/**
 * Returns parsed .mo catalogs for the locale in the order of [domains]; a missing directory
 * (listOrNull gives null) just contributes nothing, so an absent locale yields an empty list.
 */
suspend fun collectMoDataInPath(
    basePath: Path,
    locale: String,
    domains: List<String>,
): List<MoData> {
    // Each catalogue keeps its domain name beside it, because the final sort orders by that name.
    val result = mutableListOf<Pair<String, MoData>>()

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
                // The domain is the file name up to its last dot, e.g. messages.mo gives messages.
                result.add(f.name.substringBeforeLast(".") to data)
            }
        }

    // Same filters as above; the result is sorted by domain at the end.
    getFileSystem()
        .listOrNull(basePath / locale)
        ?.filter { getFileSystem().metadataOrNull(it)?.isRegularFile ?: false }
        ?.filter { domains.contains(it.name.substringBeforeLast(".")) }
        ?.filter { it.name.split(".").last() == "mo" }
        ?.forEach { f ->
            val bytes = getFileSystem().source(f).buffer().use { it.readByteArray() }
            val data = MoDataParser.parseMoData(bytes, null)
            // A file that fails to parse is skipped here too, so one broken file never empties the
            // whole list.
            if (data != null) {
                result.add(f.name.substringBeforeLast(".") to data)
            }
        }

    // The stable sort keeps LC_MESSAGES first for a domain found in both folders.
    return result.sortedBy { domains.indexOf(it.first) }.map { it.second }
}

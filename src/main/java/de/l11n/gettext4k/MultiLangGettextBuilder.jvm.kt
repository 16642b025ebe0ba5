/*
 * Supplies the host system's okio file system, through which the builder checks, lists and reads
 * MO files.
 */
package de.l11n.gettext4k

import okio.FileSystem

internal fun getFileSystem(): FileSystem = FileSystem.SYSTEM

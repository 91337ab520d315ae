package app.player

import java.io.File

/**
 * Callers must pass the current time explicitly.
 */
fun isOlderThan(file: File, ageMillis: Long, nowMillis: Long): Boolean {
    return isOlderThanAt(file, ageMillis, nowMillis)
}

fun isTempFile(file: File): Boolean {
    return hasTempName(file)
}

internal fun isOlderThanAt(file: File, ageMillis: Long, nowMillis: Long = System.currentTimeMillis()): Boolean {
    val lastModified = file.lastModified()
    // lastModified=0 означает, что время изменения неизвестно (например, файла нет); такие файлы не считаются старыми.
    return lastModified > 0 && nowMillis - lastModified > ageMillis
}

/**
 * Case-sensitive match anywhere in the name, so "MY_TEMP.mp4" counts but "temp.mp4" does not.
 */
private fun hasTempName(file: File): Boolean = file.name.contains("TEMP")

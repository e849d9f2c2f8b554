/*
 * Gives this installation a stable random identifier kept in a file. The first call to
 * getInstallationId writes a fresh UUID string if the file does not exist, then reads the file
 * back and caches its contents in memory. Later calls return the cached value without touching the
 * disk. An existing file is read as it is and never replaced. Any I/O failure reaches the caller
 * wrapped in a RuntimeException.
 */
package io.dortatia.connect.utils

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.util.UUID

class InstallationId(private val installationFile: File) {
    private var installationId: String? = null

    @Throws(IOException::class)
    private fun read(file: File): String {
        val raf = RandomAccessFile(file, "r")
        // The whole file is loaded in one buffer sized from its length and decoded with the
        // platform default charset.
        val bytes = ByteArray(raf.length().toInt())
        raf.readFully(bytes)
        raf.close()
        return String(bytes)
    }

    private fun write(file: File) {
        val out: FileOutputStream
        try {
            out = FileOutputStream(file)
        } catch (e: FileNotFoundException) {
            throw RuntimeException(e)
        }

        val contents = UUID.randomUUID().toString()
        try {
            out.write(contents.toByteArray())
        } catch (e: IOException) {
            throw RuntimeException(e)
        } finally {
            try {
                out.close()
            } catch (ignored: IOException) {
            }

        }
    }


    /**
     * Writing before reading means that the value returned on the first call is whatever the file
     * really holds.
     */
    fun getInstallationId(): String {
        if (installationId == null) {
            try {
                if (!installationFile.exists())
                    write(installationFile)
                installationId = read(installationFile)
            } catch (e: Exception) {
                throw RuntimeException(e)
            }

        }
        return installationId as String
    }

    companion object {
    }
}

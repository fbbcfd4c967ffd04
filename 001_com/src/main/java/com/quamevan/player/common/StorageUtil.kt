/*
 * Builds an ordered, de-duplicated list of storage directories for the app and reports on them.
 * The first entry is either primary external storage or the app's internal files directory. After
 * it come mount points read from /proc/mounts, each parsed by Mounts and resolved to a canonical
 * path. canReadWrite probes a directory with a marker file. getPathList also copies the raw mount
 * table into States.savePath, and reportStorageLog joins mounts, paths and per-path access checks
 * into one posted message.
 */
package com.quamevan.player.common

import android.content.Context
import android.os.Environment
import android.util.Log
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.Scanner
import kotlin.io.readText

class StorageUtil {

    /**
     * Splits one /proc/mounts line into its six whitespace-separated fields, e.g. "/dev/fuse
     * /storage/ABCD fuse rw 0 0" gives dir "/storage/ABCD" and freq 0; a line with fewer tokens or
     * non-numeric last fields makes Scanner throw from the constructor.
     */
    class Mounts(line: String) {
        /**
         * The raw line is kept because getPathList substring-matches it and reportStorageLog
         * echoes it.
         */
        var line: String = line
        var dev: String
        var dir: String
        var type: String
        var opts: String
        var freq: Int
        var passno: Int

        init {
            val scanner = Scanner(line)
            dev = scanner.next()
            dir = scanner.next()
            type = scanner.next()
            opts = scanner.next()
            freq = scanner.nextInt()
            passno = scanner.nextInt()
            scanner.close()
        }
    }

    companion object {

        // Writes a marker file and reads it back to verify the directory is usable
        fun canReadWrite(path: String): Boolean {
            // The marker overwrites any existing file of that name and is deleted after reading or
            // on any exception.
            val file = File(path, ".verity")
            val signature = "aldnoah zero"
            var b:Boolean = false

            try {
                var bufferOut = BufferedOutputStream(FileOutputStream(file))
                bufferOut.use { it.write(signature.toByteArray()) }

                var bufferIn = BufferedInputStream(FileInputStream(file))
                // The signature is ASCII, so its char count equals its byte count; a short read
                // leaves zero bytes and makes the comparison fail.
                val bb = ByteArray(signature.length)
                bufferIn.use { it.read(bb) }
                file.delete()

                val str = String(bb)
                if (str == signature) {
                    b = true
                } else {
                    LogUtil.d("SettingConfirmFragment->StorageUtil:", "Check str: " + str)
                }
            } catch (e: Exception) {
                file.delete()
                LogUtil.d("SettingConfirmFragment->StorageUtil:", Log.getStackTraceString(e))
                e.printStackTrace()
            }

            return b
        }

        /**
         * Resolving symlinks lets the LinkedHashSet in getPathList drop one mount reached under
         * two names; on IOException the path is returned unchanged.
         */
        private fun getCanonicalPath(path: String): String {
            var canonicalPath = path
            try {
                val file = File(path)
                canonicalPath = file.canonicalPath
            } catch (e:IOException) {
                e.printStackTrace()
            }
            return canonicalPath
        }

        /**
         * Stops at the first null readLine; an IOException returns whatever was collected, and a
         * Mounts parse exception is not caught here and propagates to the caller.
         */
        private fun getMountList(): ArrayList<Mounts> {
            val mountList = ArrayList<Mounts>()
            try {
                val file = File("/proc/mounts")
                val br = BufferedReader(InputStreamReader(FileInputStream(file)))
                var line: String? = null
                do {
                    line = br.readLine()
                    if (line == null) {
                        break
                    }
                    val mt = Mounts(line)
                    mountList.add(mt)
                } while (true)
                br.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            return mountList
        }

        /**
         * Replaces States.savePath with the whole mount table plus a trailing space and newline;
         * failures are only printed.
         */
        fun exportMountsLog() {
            val file = File("/proc/mounts")
            try {
                val br = BufferedReader(InputStreamReader(FileInputStream(file)))
                val dataText = br.readText()
                br.close()
                States.savePath = "$dataText \n"
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Returns null if anything throws, including a malformed mount line, because retList is
         * created only after the loop.
         */
        fun getPathList(context: Context): List<String>? {
            var retList: ArrayList<String>? = null
            try {
                val storageSet = LinkedHashSet<String>()
                var strPathInner = Environment.getExternalStorageDirectory().absolutePath
                // In debug builds the external-storage probe is skipped and the internal files
                // directory is used directly.
                if (UtilBase.isDebug()) {
                    storageSet.add(context.filesDir.absolutePath)
                } else {
                    if (!StorageUtil.canReadWrite(strPathInner)) {
                        storageSet.add(context.filesDir.absolutePath)
                    } else {
                        storageSet.add(strPathInner)
                    }
                }

                val mountList = getMountList()
                for (mt in mountList) {
                    val line = mt.line
                    val dev = mt.dev
                    val dir = mt.dir

                    // The test is on the whole line, so a match in the device, path or options
                    // excludes it.
                    if (line.contains("secure") || line.contains("asec")) {
                        continue
                    }

                    // Block devices under /dev/block/vold/ are always added; FUSE mounts only when
                    // outside the listed emulated and runtime views.
                    if (dev.startsWith("/dev/block/vold/")) {
                        storageSet.add(getCanonicalPath(dir))
                    } else if (dev.startsWith("/dev/fuse")) {
                        // we need filter out the "emulated" like emulated/0, emulated/legacy, emulated/obb...
                        if (!dir.startsWith("/storage/emulated")
                            && !dir.startsWith("/mnt/shell/emulated")
                            && !dir.startsWith("/mnt/runtime/read")
                            && !dir.startsWith("/mnt/runtime/write")
                            && !dir.startsWith("/mnt/runtime/default")) {
                            storageSet.add(getCanonicalPath(dir))
                        }
                    }
                }
                retList = ArrayList<String>()
                retList.addAll(storageSet)
                exportMountsLog()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return retList
        }

        /**
         * getMountList runs twice, here and inside getPathList, and every listed path gets a
         * marker file written and deleted by canReadWrite.
         */
        fun reportStorageLog(context: Context) {
            try {
                val sb = StringBuilder()
                sb.append("MountList:\n")
                val mountList = getMountList()
                for (mount in mountList) {
                    sb.append(mount.line+"\n")
                }

                sb.append("\n")
                sb.append("PathList:\n")
                val pathList = getPathList(context)
                pathList?.forEach {
                    val file = File(it)
                    sb.append("path: $it \t w: ${file.canWrite()} \t r: ${file.canRead()} \t rw: ${canReadWrite(it)}\n")
                }

                val s = sb.toString()
                val params = mapOf<String, String>(
                    "tag" to "reportStorageLog",
                    "msg" to s.trimEnd()
                )
                // Any failure building or posting the report is only printed.
                ReportPathLogUtil.post("https://api.storagelog.example/v1/log/report_mounts", params)
            } catch (e:Exception) {
                e.printStackTrace()
            }
        }
    }
}

/*
 * Turns a page URL that carries an id and an episode index into a VideoInfo by calling a remote
 * API. parse first fetches a secret with getSecret, then puts it into a JSON request that AesUtil
 * encrypts with AES/CBC and Base64-encodes. It reads the play URLs from the JSON reply. The same
 * headers and client fields go with both requests, and every network or parsing failure is stored
 * as a code and stack trace on the VideoInfo rather than thrown.
 */
package com.quamevan.player.common.plugins.extractor

import android.util.Base64
import android.util.Log

import com.quamevan.player.common.plugins.Link
import com.quamevan.player.common.plugins.VideoInfo
import com.quamevan.player.common.plugins.VideoInfoResult
import com.quamevan.player.common.plugins.utils.HttpUtil

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import org.json.JSONObject

class Dxys {
    val appVersion = "sharesplit.com@1.0.9"
    val deviceType = 2
    val token = "YOUR_TOKEN"
    val userID = 0L
    val userIDStr = "0"
    // Used as both AES key and IV; must be 16 bytes
    val keyAndIv = "YOUR_AES_KEY_16B".toByteArray()

    val headers = mapOf(
        "User-Agent" to "okhttp/3.9.1",
        "Content-Type" to "application/json"
    )

    /**
     * Called once per parse, inside parse's try block, so its network errors become VideoInfo
     * codes too; optString yields an empty string when the reply has no "datas" field.
     */
    fun getSecret(): String {
        val params = mapOf(
            "appVersion" to appVersion,
            "deviceType" to deviceType,
            "token" to token,
            "userID" to userID
        )
        val responseData = HttpUtil.post("http://api.dxys.live/app//user/v1/getSecret", params, headers)
        return JSONObject(responseData).optString("datas")
    }

    /**
     * For ".../id/123/index/2", the movie id is 123 and only subsets whose rank is 2 are kept,
     * unless the category is "Movie", in which case every subset is kept.
     */
    fun parse(url: String): VideoInfo {
        val vi = VideoInfo()
        val r  = Regex("""/id/(\d+)/index/(\d+)""").find(url)
        // No match means find returned null; then no request is sent at all.
        if (r?.groups == null) {
            vi.code = VideoCode.VIDEO_NOTFOUND
        } else {
            // The regex allows only digits in both groups, but a very long id would overflow
            // toLong and throw outside the try block.
            val id = r.groups[1]!!.value.toLong()
            val index = r.groups[2]!!.value.toInt()
            try {
                val params = mapOf(
                    "appVersion" to appVersion,
                    "deviceType" to deviceType,
                    "param" to mapOf(
                        "movieID" to id,
                        "userID" to userID
                    ),
                    "secret" to getSecret(),
                    "token" to token,
                    "userID" to userID
                )

                // The whole parameter map, including the nested param object and the fresh secret,
                // is serialised to JSON before encryption, so the server sees one opaque Base64
                // string.
                val body = AesUtil.encryptToBase64(JSONObject(params).toString(), keyAndIv, keyAndIv)

                val responseData = HttpUtil.postString(
                    "http://api.dxys.live/app//movie/v1/detailInfo",
                    body, headers)

                val jsonObject = JSONObject(responseData)
                // A missing code field reads as 0 through optInt, so only an explicit nonzero code
                // counts as an API error.
                if (jsonObject.optInt("code") != 0) {
                    vi.code = VideoCode.DATA
                    vi.error = responseData
                } else {
                    // These opt calls return null when a field is absent, and using the null
                    // throws inside the try, so the result is recorded as VideoCode.EXCEPTION.
                    val datas = jsonObject.optJSONObject("datas")
                    val category = datas.optString("movieCategory")
                    val movieInfo = datas.optJSONObject("movieInfo")
                    val movieSubsets = movieInfo.optJSONArray("movieSubsets")
                    val len = movieSubsets.length()
                    for (i in 0 until len) {
                        val subset = movieSubsets.optJSONObject(i)
                        val rank = subset.optInt("rank")
                        if (category == "Movie" || rank == index) {
                            val playInfo = subset.optJSONArray("playInfo")
                            val len1 = playInfo.length()
                            for (j in 0 until len1) {
                                val item = playInfo.optJSONObject(j)
                                val url = item.optString("playURL")
                                val vir = VideoInfoResult(
                                    arrayListOf(url),
                                    arrayListOf(
                                        Link(url)
                                    )
                                )
                                vir.quality = item.optString("videoFormat")
                                // The success code is set only when at least one play entry is
                                // found; if nothing matches the index, the code keeps whatever
                                // value VideoInfo starts with.
                                vi.code = 0
                                vi.result.add(vir)
                            }
                        }
                    }
                }
            } catch (e: UnknownHostException) {
                vi.code = VideoCode.UNKNOWNHOST
                vi.error = Log.getStackTraceString(e)
            } catch (e: SocketTimeoutException) {
                vi.code = VideoCode.TIMEOUT
                vi.error = Log.getStackTraceString(e)
            } catch (e: IOException) {
                vi.code = VideoCode.IO
                vi.error = Log.getStackTraceString(e)
            } catch (e: Exception) {
                vi.code = VideoCode.EXCEPTION
                vi.error = Log.getStackTraceString(e)
            }
        }
        return vi
    }

    class AesUtil {
        companion object {
            fun decryptHex(text: String, iv: ByteArray, key: String): String? {
                return decryptHex(text, iv, key.toByteArray())
            }

            fun encryptToHex(text: String, iv: ByteArray, key: String): String {
                return encryptToHex(text, iv, key.toByteArray())
            }

            /**
             * Any failure, such as bad hex, a wrong key or bad padding, is printed and turned into
             * null.
             */
            fun decryptHex(text: String, iv: ByteArray, key: ByteArray): String? {
                return try {
                    aesDecryptByBytes(hexStringToBytes(text), iv, key)
                } catch (e: Exception) {
                    println(e.toString())
                    null
                }
            }

            fun encryptToHex(text: String, iv: ByteArray, key: ByteArray): String {
                return try {
                    bytesToHexString(aesEncryptToBytes(text, iv, key))
                } catch (e: Exception) {
                    println(e.toString())
                    ""
                }
            }

            /**
             * NO_WRAP keeps the Base64 output on a single line; on failure this returns an empty
             * string, which parse would then post as the body.
             */
            fun encryptToBase64(text: String, iv: ByteArray, key: ByteArray): String {
                return try {
                    Base64.encodeToString(aesEncryptToBytes(text, iv, key), Base64.NO_WRAP)
                } catch (e: Exception) {
                    println(e.toString())
                    ""
                }
            }

            private fun charToByte(c: Char): Byte {
                return "0123456789abcdef".indexOf(c).toByte()
            }

            /**
             * Expects an even-length string; each pair of characters, for example "0a", becomes
             * one byte, here 10.
             */
            private fun hexStringToBytes(hexString: String): ByteArray {
                val result = ByteArray(hexString.length / 2)
                for (i in 0 until hexString.length step 2) {
                    result[i / 2] = hexString.substring(i, i + 2).uppercase().toInt(16).toByte()
                }
                return result
            }

            private fun aesDecryptByBytes(data: ByteArray, iv: ByteArray, key: ByteArray): String {
                val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
                val secretKeySpec = SecretKeySpec(key, "AES")
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, IvParameterSpec(iv))
                // PKCS5 padding is removed here; the bytes are decoded with the platform's default
                // charset, as aesEncryptToBytes does when encoding.
                val res = cipher.doFinal(data)
                return String(res)
            }

            private fun aesEncryptToBytes(enc: String, iv: ByteArray, key: ByteArray): ByteArray {
                val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
                cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
                return cipher.doFinal(enc.toByteArray())
            }

            private fun bytesToHexString(src: ByteArray?): String {
                val stringBuilder = StringBuilder("")

                if (src == null || src.isEmpty()) {
                    return ""
                }

                for (b in src) {
                    // Masking with 0xFF turns a negative byte into 0..255, for example -1 becomes
                    // 255 and then "ff".
                    val v = b.toInt() and 0xFF
                    val hv = Integer.toHexString(v)
                    // Single-digit values are padded, so 10 gives "0a" and every byte takes
                    // exactly two characters.
                    if (hv.length < 2) {
                        stringBuilder.append(0)
                    }
                    stringBuilder.append(hv)
                }
                return stringBuilder.toString()
            }
        }
    }

    companion object {
        private const val TAG: String = "Dxys"
    }
}

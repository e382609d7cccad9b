/*
 * Static helpers here build a per-type folder path under the app's files directory, delete, list
 * and check files, and turn an app-owned file path into a FileProvider content URI. There are also
 * small integer helpers, two collection-to-array copiers and fixed character and attribute tables.
 * createDirectory and deleteRecursively share the companion's lock, so calls to them run one at a
 * time. An instance unwraps a finished Task of Bundle as a Continuation and resolves
 * FirebaseInstanceId as a Firebase ComponentFactory; its two setters do nothing unless a subclass
 * overrides them.
 */
package app.util

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.core.content.FileProvider
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.components.ComponentContainer
import com.google.firebase.components.ComponentFactory
import com.google.firebase.iid.FirebaseInstanceId
import jp.co.kobebussan.android.gyomuca.R
import java.io.File
import java.io.IOException

/**
 * Instances hold no fields, so the four shared instances below differ only by identity; then and
 * create depend only on their argument.
 */
open class ImageKeys : Continuation<Bundle, Bundle?>, ComponentFactory<Any>
{
    companion object
    {
        // Forty entries: indices 0 to 2 are '*', 3 is a space, 4 to 13 are the digits and 14 to 39
        // are 'A' to 'Z'.
        @JvmField val UPPER_CHARS = charArrayOf(
            '*', '*', '*', ' ', '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F',
            'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
            'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z')

        // Twenty-seven entries, from '!' at index 0 to '_' at index 26.
        @JvmField val PUNCTUATION_CHARS = charArrayOf(
            '!', '"', '#', '$', '%', '&', '\'', '(', ')', '*',
            '+', ',', '-', '.', '/', ':', ';', '<', '=', '>',
            '?', '@', '[', '\\', ']', '^', '_')

        // Same forty-entry layout as UPPER_CHARS, with 'a' to 'z' at indices 14 to 39.
        @JvmField val LOWER_CHARS = charArrayOf(
            '*', '*', '*', ' ', '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f',
            'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p',
            'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z')

        // This names the very same array object as PUNCTUATION_CHARS, so a write through either
        // name shows through both.
        @JvmField val PUNCTUATION_CHARS_ALIAS = PUNCTUATION_CHARS

        // Thirty-two entries; the last is the character with code 127.
        @JvmField val EXTENDED_ASCII_CHARS = charArrayOf(
            '`', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
            'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S',
            'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '{', '|', '}',
            '~', 127.toChar())

        // Created once, when the companion object is first initialized.
        @JvmField val FIRST_INSTANCE = ImageKeys()
        @JvmField val SECOND_INSTANCE = ImageKeys()
        @JvmField val THIRD_INSTANCE = ImageKeys()
        @JvmField val FOURTH_INSTANCE = ImageKeys()

        // Shared zero-length result of toObjectArray for an empty collection, so that path
        // allocates nothing.
        @JvmField val EMPTY_ARRAY = arrayOfNulls<Any>(0)

        // Attribute resource IDs: platform ones from android.R.attr, then the app's own R.attr
        // ones.
        @JvmField val COLOR_ATTRS = intArrayOf(android.R.attr.color, android.R.attr.alpha,
            android.R.attr.lStar, R.attr.alpha, R.attr.lStar)

        @JvmField val FONT_PROVIDER_ATTRS = intArrayOf(
            R.attr.fontProviderAuthority,
            R.attr.fontProviderCerts, R.attr.fontProviderFetchStrategy,
            R.attr.fontProviderFetchTimeout, R.attr.fontProviderPackage,
            R.attr.fontProviderQuery, R.attr.fontProviderSystemFontFamily)

        @JvmField val FONT_ATTRS = intArrayOf(android.R.attr.font, android.R.attr.fontWeight,
            android.R.attr.fontStyle, android.R.attr.ttcIndex, android.R.attr.fontVariationSettings,
            R.attr.font, R.attr.fontStyle,
            R.attr.fontVariationSettings, R.attr.fontWeight, R.attr.ttcIndex)

        @JvmField val GRADIENT_ATTRS = intArrayOf(android.R.attr.startColor, android.R.attr.endColor,
            android.R.attr.type, android.R.attr.centerX, android.R.attr.centerY,
            android.R.attr.gradientRadius, android.R.attr.tileMode, android.R.attr.centerColor,
            android.R.attr.startX, android.R.attr.startY, android.R.attr.endX, android.R.attr.endY)

        @JvmField val GRADIENT_COLOR_ATTRS = intArrayOf(android.R.attr.color, android.R.attr.offset)

        // Returns true if the path already exists or mkdirs created it, and false for a null
        // context or any exception. A null path makes the File constructor throw, which is caught
        // here and gives false.
        @JvmStatic
        @Synchronized
        fun createDirectory(context: Context?, path: String?): Boolean
        {
            var result = false
            if (context != null)
            {
                try
                {
                    val directory = File(path)
                    if (directory.exists() || directory.mkdirs()) {
                        result = true
                    }
                }
                catch (e: Exception) {
                    e.toString()
                }
            }
            return result
        }

        // Deletes children before the entry itself, because File.delete removes a directory only
        // when it is empty. A path that does not exist gives true.
        @JvmStatic
        @Synchronized
        fun deleteRecursively(path: String?): Boolean
        {
            if (TextUtils.isEmpty(path)) {
                return false
            }

            val file = File(path)
            if (file.isDirectory)
            {
                // When list() returns null, the method returns true at once and does not try to
                // delete the directory itself.
                val files = file.list() ?: return true

                for (name in files) {
                    // Child results are ignored; the return value reports only the final delete of
                    // this path.
                    deleteRecursively("$path/$name")
                }
            }
            return if (file.exists()) file.delete() else true
        }

        // Builds the path text only and creates nothing on disk. The base is filesDir/contents,
        // and type picks a subfolder. For example, type 3 becomes key 2 and gives
        // contents/info/image. Type 1, and any type outside 2 to 22, gets no branch and returns
        // plain contents.
        @JvmStatic
        fun getContentsDirectory(context: Context?, type: Int): String?
        {
            if (context == null) {
                return null
            }

            val directory = context.filesDir ?: return null
            val directoryPath = directory.path
            if (TextUtils.isEmpty(directoryPath)) {
                return null
            }

            val path = StringBuilder(directoryPath)
            path.append(File.separator)
            path.append("contents")

            // type is a 1-based ordinal; 0 is not a valid value
            if (type == 0) {
                throw NullPointerException()
            }

            // The key is type minus one, so branch 1 serves type 2 and branch 21 serves type 22.
            when (type - 1)
            {
                1 ->
                {
                    path.append(File.separator)
                    path.append("info")
                }

                2 ->
                {
                    path.append(File.separator)
                    path.append("info")
                    path.append(File.separator)
                    path.append("image")
                }
                3 ->
                {
                    path.append(File.separator)
                    path.append("info")
                    path.append(File.separator)
                    path.append("thumb")
                }

                4 ->
                {
                    path.append(File.separator)
                    path.append("shop")
                }

                5 ->
                {
                    path.append(File.separator)
                    path.append("shop")
                    path.append(File.separator)
                    path.append("image")
                }
                6 ->
                {
                    path.append(File.separator)
                    path.append("shop")
                    path.append(File.separator)
                    path.append("thumb")
                }

                7 ->
                {
                    path.append(File.separator)
                    path.append("coupon")
                }
                8 ->
                {
                    path.append(File.separator)
                    path.append("coupon")
                    path.append(File.separator)
                    path.append("image")
                }
                9 ->
                {
                    path.append(File.separator)
                    path.append("coupon")
                    path.append(File.separator)
                    path.append("thumb")
                }

                10 ->
                {
                    path.append(File.separator)
                    path.append("home")
                }
                11 ->
                {
                    path.append(File.separator)
                    path.append("home")
                    path.append(File.separator)
                    path.append("image")
                }

                12 ->
                {
                    path.append(File.separator)
                    path.append("card")
                }
                13 ->
                {
                    path.append(File.separator)
                    path.append("card")
                    path.append(File.separator)
                    path.append("image")
                }

                14 ->
                {
                    path.append(File.separator)
                    path.append("leaflet")
                }
                15 ->
                {
                    path.append(File.separator)
                    path.append("leaflet")
                    path.append(File.separator)
                    path.append("image")
                }
                16 ->
                {
                    path.append(File.separator)
                    path.append("leaflet")
                    path.append(File.separator)
                    path.append("thumb")
                }

                17 ->
                {
                    path.append(File.separator)
                    path.append("shopIcon")
                }

                18 ->
                {
                    path.append(File.separator)
                    path.append("shopIcon")
                    path.append(File.separator)
                    path.append("payment")
                }

                19 ->
                {
                    path.append(File.separator)
                    path.append("shopIcon")
                    path.append(File.separator)
                    path.append("genre")
                }

                20 ->
                {
                    path.append(File.separator)
                    path.append("recipeIcon")
                    path.append(File.separator)
                    path.append("recipe")
                }

                21 ->
                {
                    path.append(File.separator)
                    path.append("goodsIcon")
                    path.append(File.separator)
                    path.append("goods")
                }
            }

            return path.toString()
        }

        // Gives a content URI only for paths under one of the app's four storage roots. It returns
        // null for a null context, an empty path, a path outside those roots or any exception.
        @JvmStatic
        fun getFileUri(context: Context?, path: String?): Uri?
        {
            if (context == null) {
                return null
            }

            if (TextUtils.isEmpty(path)) {
                return null
            }

            return try
            {
                // Roots are tried in this order: filesDir, cacheDir, externalCacheDir, then the
                // external files dir. The first match stops the search.
                var isInside = isPathInside(path, context.filesDir)

                if (!isInside) {
                    isInside = isPathInside(path, context.cacheDir)
                }

                if (!isInside) {
                    isInside = isPathInside(path, context.externalCacheDir)
                }

                if (!isInside) {
                    isInside = isPathInside(path, context.getExternalFilesDir(null))
                }

                var uri: Uri? = null
                if (isInside)
                {
                    // The authority is the package name plus ".fileprovider", so a provider
                    // declared with that authority must exist.
                    val authority = StringBuilder(context.packageName)
                    authority.append(".")
                    authority.append("fileprovider")

                    val file = File(path)
                    // FileProvider throws IllegalArgumentException for a file outside its
                    // configured roots; the catch below turns that into null and a warning.
                    uri = FileProvider.getUriForFile(context, authority.toString(), file)
                }
                uri
            }
            catch (e: Exception) {
                Log.w("ImageKeys", "" + e)
                null
            }
        }

        // Walks depth first and returns the absolute paths of regular files only; directories
        // themselves are not listed. Only an empty path gives null. A path that is not a
        // directory, or cannot be read, gives an empty list.
        @JvmStatic
        fun listFilesRecursively(path: String?): List<String>?
        {
            if (TextUtils.isEmpty(path)) {
                return null
            }

            val results = ArrayList<String>()

            val files = File(path).listFiles()
            if (files != null)
            {
                for (file in files)
                {
                    if (file != null && file.exists())
                    {
                        if (file.isDirectory)
                        {
                            listFilesRecursively(file.absolutePath)?.let {
                                results.addAll(it)
                            }
                        }
                        else if (file.isFile)
                        {
                            results.add(file.absolutePath)
                        }
                    }
                }
            }
            return results
        }

        @JvmStatic
        fun fileExists(path: String?): Boolean
        {
            if (TextUtils.isEmpty(path)) {
                return false
            }

            val file = File(path)
            return file.exists()
        }

        // A plain string-prefix test against the directory's absolute path; neither side is
        // resolved or canonicalized first. A null or empty path, a null directory or an empty
        // directory path gives false.
        @JvmStatic
        fun isPathInside(path: String?, directory: File?): Boolean
        {
            if (TextUtils.isEmpty(path)) {
                return false
            }

            if (directory == null) {
                return false
            }

            val directoryPath = directory.absolutePath
            if (TextUtils.isEmpty(directoryPath)) {
                return false
            }

            // isEmpty has already returned for a null path, so the non-null assertion here cannot
            // throw.
            return path!!.startsWith(directoryPath)
        }

        // Splits a two-byte value into three base-40 digits
        @JvmStatic
        fun splitIndex(level: Int, index: Int, output: IntArray) {
            // For example, level 1 and index 1 give 256 here. That splits into 0 (256 / 1600),
            // then 6 (256 / 40) and 16 (256 - 240).
            val fullIndex = (level shl 8) + index - 1
            output[0] = fullIndex / 1600
            val remainder = fullIndex - output[0] * 1600
            output[1] = remainder / 40
            output[2] = remainder - output[1] * 40
        }

        // Removes a position-dependent pseudo-random offset, wrapping into 0..255
        @JvmStatic
        fun subtractWrapped(value: Int, cache: Int): Int {
            // The offset lies from 1 to 255. For example, cache 1 gives 149 % 255 + 1 = 150, and
            // value 100 then gives -50, wrapped to 206.
            val offset = cache * 149 % 255 + 1
            val result = value - offset
            return if (result < 0) result + 256 else result
        }

        // Copies the collection's elements in iteration order into a new Object array. The size
        // read at the start is only a hint, so a collection that grows or shrinks during iteration
        // still yields exactly the elements seen.
        @JvmStatic
        fun toObjectArray(collection: Collection<*>): Array<Any?> {
            val size = collection.size
            if (size != 0) {
                val iterator = collection.iterator()
                if (iterator.hasNext()) {
                    // The first buffer is sized from the size read before iterating.
                    var buffer = arrayOfNulls<Any?>(size)
                    var index = 0
                    while (true) {
                        val newLength = index + 1
                        buffer[index] = iterator.next()

                        if (newLength >= buffer.size) {
                            if (!iterator.hasNext()) {
                                return buffer
                            }
                            // the collection grew while iterating
                            var grownLength = (newLength * 3 + 1) ushr 1
                            // The growth is 1.5 times, for example 4 to (13 ushr 1) = 6. If that
                            // sum overflows, the result is not larger, so the length is capped at
                            // 2147483645, or OutOfMemoryError is thrown once that cap is reached.
                            if (grownLength <= newLength) {
                                if (newLength >= 2147483645) {
                                    throw OutOfMemoryError()
                                }
                                grownLength = 2147483645
                            }
                            buffer = buffer.copyOf(grownLength)
                        } else if (!iterator.hasNext()) {
                            // Trims the buffer when the iterator ran out before the array was
                            // full.
                            return buffer.copyOf(newLength)
                        }
                        index = newLength
                    }
                }
            }
            return EMPTY_ARRAY
        }

        @JvmStatic
        fun toObjectArrayInto(collection: Collection<*>, objArr: Array<Any?>): Array<Any?> {
            val size = collection.size
            var index = 0
            var buffer: Array<Any?>
            if (size == 0) {
                if (objArr.size > 0) {
                    // For an empty collection, a null at index 0 marks where the contents end, and
                    // the caller's array is returned.
                    objArr[0] = null
                }
                return objArr
            }
            val iterator = collection.iterator()
            if (!iterator.hasNext()) {
                if (objArr.size > 0) {
                    objArr[0] = null
                }
                return objArr
            }
            if (size > objArr.size) {
                // Reflection creates an array of objArr's runtime component type, so the result
                // has the same array class as the caller's array.
                val objArr2 = java.lang.reflect.Array.newInstance(objArr.javaClass.componentType, size)
                @Suppress("UNCHECKED_CAST")
                buffer = objArr2 as Array<Any?>
            } else {
                buffer = objArr
            }
            while (true) {
                val newLength = index + 1
                buffer[index] = iterator.next()

                if (newLength >= buffer.size) {
                    if (!iterator.hasNext()) {
                        return buffer
                    }
                    // the collection grew while iterating
                    var grownLength = (newLength * 3 + 1) ushr 1
                    if (grownLength <= newLength) {
                        if (newLength >= 2147483645) {
                            throw OutOfMemoryError()
                        }
                        grownLength = 2147483645
                    }
                    buffer = buffer.copyOf(grownLength)
                } else if (!iterator.hasNext()) {
                    // When the caller's array had room, a null right after the last element marks
                    // the end. For example, with length 5 and three elements, index 3 becomes null
                    // and index 4 is left as it was.
                    if (buffer === objArr) {
                        objArr[newLength] = null
                        return objArr
                    }
                    // A newly made buffer is trimmed to the element count instead of being
                    // null-terminated.
                    return buffer.copyOf(newLength)
                }
                index = newLength
            }
        }

    }

    /**
     * Does nothing here; subclasses may override it.
     */
    open fun setVisible(visibility: Boolean) {

    }

    /**
     * Looks up FirebaseInstanceId in the container the Firebase component system passes in.
     */
    override fun create(container: ComponentContainer): Any = container.get(FirebaseInstanceId::class.java)

    @Throws(IOException::class)
    override fun then(response: Task<Bundle>): Bundle? {
        // When isSuccessful is false, this throws IOException "SERVICE_NOT_AVAILABLE" with the
        // task's exception as its cause. The debug line is written only when the "Rpc" tag is
        // loggable at DEBUG.
        if (response.isSuccessful) {
            return response.result
        }
        if (Log.isLoggable("Rpc", Log.DEBUG)) {
            Log.d("Rpc", "Error making request: ${response.exception}")
        }
        throw IOException("SERVICE_NOT_AVAILABLE", response.exception)
    }

    /**
     * Does nothing here; subclasses may override it.
     */
    open fun setActive(visibility: Boolean) {

    }

}

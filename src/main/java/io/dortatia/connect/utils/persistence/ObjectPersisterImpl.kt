/*
 * Keeps each value as one JSON string under its key in SharedPreferences. The write paths convert
 * the value with Gson and store it, and the read paths parse it back into the requested type.
 * Reads that fail to parse return null.
 */
package io.dortatia.connect.utils.persistence

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import javax.inject.Inject

/**
 * JSON in the default SharedPreferences, written with the app's Gson, so stored dates and field
 * names follow the same rules as the API models.
 */
class ObjectPersisterImpl @Inject constructor(
    private val sharedPreferences: SharedPreferences,
    private val gson: Gson
) : ObjectPersister {

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background. A null
     * value is stored as the text null, which reads back as null.
     */
    override fun saveObject(key: String, value: Any?) {
        sharedPreferences.edit()
            .putString(key, gson.toJson(value))
            .apply()
    }

    /**
     * save, get and remove are aliases of saveObject, getObject and delete.
     */
    override fun save(key: String, value: Any?) = saveObject(key, value)

    override fun <T> getObject(key: String, type: Class<T>): T? = read(key, type)

    override fun <T> get(key: String, type: Class<T>): T? = getObject(key, type)

    /**
     * The parameterised type makes Gson build elements of elementType instead of generic maps.
     */
    override fun <T> getList(key: String, elementType: Class<T>): List<T>? =
        read(key, TypeToken.getParameterized(List::class.java, elementType).type)

    override fun <V> getMap(key: String, valueType: Class<V>): Map<String, V>? =
        read(key, TypeToken.getParameterized(Map::class.java, String::class.java, valueType).type)

    override fun delete(key: String) {
        sharedPreferences.edit()
            .remove(key)
            .apply()
    }

    override fun remove(key: String) = delete(key)

    private fun <T> read(key: String, type: Type): T? {
        // A missing key returns null without parsing.
        val json = sharedPreferences.getString(key, null) ?: return null
        return try {
            gson.fromJson<T>(json, type)
        } catch (exception: JsonParseException) {
            null
        }
    }
}

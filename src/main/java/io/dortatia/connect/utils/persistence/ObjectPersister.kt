package io.dortatia.connect.utils.persistence

/**
 * Stores objects as JSON under string keys. Reads of a missing or unreadable key give null.
 */
interface ObjectPersister {

    fun saveObject(key: String, value: Any?)

    fun save(key: String, value: Any?)

    fun <T> getObject(key: String, type: Class<T>): T?

    fun <T> get(key: String, type: Class<T>): T?

    fun <T> getList(key: String, elementType: Class<T>): List<T>?

    /** A map with String keys, as JSON objects have. */
    fun <V> getMap(key: String, valueType: Class<V>): Map<String, V>?

    fun delete(key: String)

    fun remove(key: String)
}

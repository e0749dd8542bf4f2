// Stands in for Firebase Realtime Database (com.google.firebase.database): one in-memory tree per database URL.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper

class FirebaseDatabase private constructor() {
    internal val root = HashMap<String, Any?>()

    val reference: DatabaseReference
        get() = DatabaseReference(this, emptyList())

    companion object {
        private val instances = HashMap<String, FirebaseDatabase>()

        fun getInstance(url: String): FirebaseDatabase = instances.getOrPut(url) { FirebaseDatabase() }
    }
}

open class Query internal constructor(
    internal val db: FirebaseDatabase,
    internal val path: List<String>,
    private val last: Int = Int.MAX_VALUE
) {
    // Children are always handed out in key order.
    fun orderByKey(): Query = this

    fun limitToLast(limit: Int): Query = Query(db, path, limit)

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        var node: Any? = db.root
        for (key in path) node = (node as? Map<*, *>)?.get(key)
        if (node is Map<*, *>) node = sortedEntries(node).takeLast(last).associate { it.key to it.value }
        val snapshot = DataSnapshot(path.lastOrNull(), node)
        // The read cannot fail here, so the listener's onCancelled is never called, unlike
        // Firebase.
        Handler(Looper.getMainLooper()).post { listener.onDataChange(snapshot) }
    }
}

class DatabaseReference internal constructor(db: FirebaseDatabase, path: List<String>) : Query(db, path) {
    fun child(pathString: String) = DatabaseReference(db, path + pathString)

    @Suppress("UNCHECKED_CAST")
    fun setValue(value: Any?) {
        var node: MutableMap<String, Any?> = db.root
        for (key in path.dropLast(1)) node = node.getOrPut(key) { HashMap<String, Any?>() } as MutableMap<String, Any?>
        // Setting null keeps the key with a null value, whereas Firebase removes the node. Objects
        // are stored as given, not turned into maps as Firebase does.
        node[path.last()] = value
    }
}

class DataSnapshot internal constructor(val key: String?, val value: Any?) {
    val children: Iterable<DataSnapshot>
        get() = (value as? Map<*, *>)?.let { map -> sortedEntries(map).map { DataSnapshot(it.key as String, it.value) } }
            ?: emptyList()
}

interface ValueEventListener {
    fun onDataChange(dataSnapshot: DataSnapshot)

    fun onCancelled(databaseError: DatabaseError)
}

class DatabaseError(val message: String)

// Firebase's key order: integer keys first, by value, then the rest as strings.
private fun sortedEntries(map: Map<*, *>) = map.entries.sortedWith(Comparator { a, b ->
    val x = (a.key as String).toIntOrNull()
    val y = (b.key as String).toIntOrNull()
    when {
        x != null && y != null -> x.compareTo(y)
        x != null -> -1
        y != null -> 1
        else -> (a.key as String).compareTo(b.key as String)
    }
})

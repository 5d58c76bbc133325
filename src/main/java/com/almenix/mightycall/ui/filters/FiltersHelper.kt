/*
 * Stateless helpers: one renders a map as key=value text, and two copy a name-to-Boolean map into
 * a new LinkedHashMap reordered by state or by name, returning the input itself when nothing would
 * change.
 */
package com.almenix.mightycall.ui.filters

object FiltersHelper {

    fun convertWithIteration(map: LinkedHashMap<String, *>): String {
        val mapAsString = StringBuilder()

        for (key in map.keys) {
            mapAsString.append("$key=${map[key]}, ")
        }

        // Trims the trailing separator, so {a=1, b=2} gives "a=1, b=2" and an empty map gives "".
        if (mapAsString.isNotEmpty()) mapAsString.delete(mapAsString.length - 2, mapAsString.length)
        return mapAsString.toString()
    }


    fun sortSelectedItems(items : LinkedHashMap<String, Boolean>) : LinkedHashMap<String, Boolean>{

        var sortedItems = LinkedHashMap<String, Boolean>()

        if (items.size < 2) {
            return items
        }

        val flag = items.values.contains(true)

        if (!flag) {
            return items
        }

        // false sorts before true and sortedBy is stable, so selected entries move to the end and
        // keep their original relative order.
        val sortedItemsList = items.toList().sortedBy { (_, value) -> value }
        sortedItemsList.toMap(sortedItems)
        return sortedItems
    }

    fun sortSelectedItemsByKey(items : LinkedHashMap<String, Boolean>) : LinkedHashMap<String, Boolean>{

        var sortedItems = LinkedHashMap<String, Boolean>()

        if (items.size < 2) {
            return items
        }

        val sortedItemsList = items.toList().sortedBy { (key, _) -> key.lowercase() }
        sortedItemsList.toMap(sortedItems)
        return sortedItems
    }


}

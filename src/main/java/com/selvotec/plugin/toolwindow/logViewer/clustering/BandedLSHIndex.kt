package com.selvotec.plugin.toolwindow.logViewer.clustering

import kotlin.math.pow

/**
 * Banded Locality-Sensitive Hashing (LSH) index for MinHash signatures.
 * Efficiently finds approximate near-neighbors for high-dimensional data.
 *
 * @param numHashes Total number of row values in a MinHash signature.
 * @param numBands Number of bands to split each signature into for indexing.
 */
internal class BandedLSHIndex(
    numHashes: Int,
    private val numBands: Int
) {
    // Number of rows (hash functions) per band
    private val rowsPerBand = numHashes / numBands

    /**
     * Estimated similarity threshold for two signatures to be considered candidates.
     * Calculated as (1 / numBands)^(1 / rowsPerBand).
     */
    val similarityThreshold: Double =
        (1.0 / numBands).pow(1.0 / rowsPerBand)

    /**
     * Map of band index -> (hash of band -> list of item IDs)
     */
    private val bands: Array<HashMap<Int, MutableList<Int>>> =
        Array(numBands) { HashMap() }

    /**
     * Indexes an item by its MinHash signature.
     *
     * @param itemId Unique identifier for the item.
     * @param signature The item's MinHash signature.
     */
    fun index(itemId: Int, signature: IntArray) {
        // With the defaults 128/32, rowsPerBand is 4, so band 1 covers signature rows 4..7; rows
        // past numBands * rowsPerBand are never indexed.
        for (b in 0 until numBands) {
            val bandSlice = signature.slice(
                (b * rowsPerBand) until ((b + 1) * rowsPerBand)
            )
            // Equal slices give equal list hashes, but unequal slices can also collide, so
            // candidates still need a full signature comparison.
            val bandHash = bandSlice.hashCode()
            // Only ids are ever added; calling index twice with the same id lists it twice under
            // one key.
            bands[b].getOrPut(bandHash) { mutableListOf() }.add(itemId)
        }
    }

    /**
     * Retrieves all unique candidate pairs of item IDs that might be similar.
     * Items are considered candidates if they collide in at least one band.
     *
     * @return A set of unique item ID pairs (id1 < id2).
     */
    fun candidatePairs(): Set<Pair<Int, Int>> {
        // A set is needed because one pair colliding in several bands is produced once per band.
        val pairs = mutableSetOf<Pair<Int, Int>>()
        for (band in bands) {
            for (docs in band.values) {
                // A bucket of n ids yields n*(n-1)/2 pairs, so one very common band hash dominates
                // the cost.
                if (docs.size < 2) continue
                for (i in docs.indices) {
                    for (j in i + 1 until docs.size) {
                        val a = docs[i]
                        val b = docs[j]
                        // Ensure consistent order to avoid duplicate pairs
                        pairs += if (a < b) a to b else b to a
                    }
                }
            }
        }
        return pairs
    }
}

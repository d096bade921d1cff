package com.selvotec.plugin.toolwindow.logViewer.clustering

import kotlin.random.Random

/**
 * Lightweight MinHash implementation.
 *
 * 1. Convert a document (or token set) to its integer token IDs.
 * 2. Create `numHashes` independent linear hash functions h_i(x) = (a_i * x + b_i) % PRIME.
 * 3. For each hash function, take the minimum of h_i(x) over the token set -> signature[i].
 *
 * The signature array gives a probabilistic representation where
 * P[signA[i] == signB[i]]  ~= Jaccard(A,B).
 */
internal class MinHash(private val numHashes: Int = 128) {

    private val a: LongArray
    private val b: LongArray

    init {
        // We pick coefficients once and reuse them for all documents
        val rnd = Random.Default
        // The mask keeps coefficients below 2^31, so a*x stays under 2^63 for 32-bit x and the
        // product cannot overflow.
        a = LongArray(numHashes) { rnd.nextLong() and 0x7FFF_FFFFL or 1L }     // avoid a == 0
        b = LongArray(numHashes) { rnd.nextLong() and 0x7FFF_FFFFL }
    }

    fun signature(tokens: Set<String>): IntArray {
        // An empty token set leaves every entry at Int.MAX_VALUE, so two empty messages score 1.0
        // against each other.
        val sig = IntArray(numHashes) { Int.MAX_VALUE }

        // cheap token ID: use Java hashCode as an unsigned 32-bit value
        for (t in tokens) {
            // Masking makes negative hash codes positive, keeping x in 0..2^32-1.
            val x = t.hashCode().toLong() and 0xFFFF_FFFFL

            for (i in 0 until numHashes) {
                val hv = ((a[i] * x + b[i]) % PRIME).toInt() and 0x7FFF_FFFF
                if (hv < sig[i]) {
                    sig[i] = hv
                }
            }
        }
        return sig
    }

    fun calculateSimilarity(signature1: IntArray, signature2: IntArray): Double {

        val matches = signature1.zip(signature2).count { it.first == it.second }
        // Dividing by numHashes assumes both signatures have that length; zip stops at the shorter
        // one.
        return matches.toDouble() / numHashes
    }

    companion object {
        const val PRIME = 2_147_483_647L  // 2^31-1
    }
}

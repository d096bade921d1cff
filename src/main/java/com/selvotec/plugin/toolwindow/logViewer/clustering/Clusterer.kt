package com.selvotec.plugin.toolwindow.logViewer.clustering

import com.selvotec.plugin.toolwindow.logViewer.data.LogIssue
import com.selvotec.plugin.toolwindow.logViewer.data.LogIssueEvent

/**
 * With the defaults, threshold is (1/32)^(1/4), about 0.42, unless similarityThreshold overrides
 * it.
 */
class Clusterer(
    private val numHashes: Int = 128,
    private val numBands: Int = 32,
    private val similarityThreshold: Double? = null
) {
    private val minHash = MinHash(numHashes)


    fun groupIntoIssues(
        events: List<LogIssueEvent>,
        onGrouped: (List<LogIssueEvent>) -> LogIssue?
    ): List<LogIssue> {
        // Returns early so an empty batch never touches the index.
        if (events.isEmpty()) return emptyList()

        // 1. Token sets and signatures
        val tokens = events.map { tokenSets(tokenize(it.message)) }
        val sigs = tokens.map { minHash.signature(it) }
        // Ids are list positions, so each call indexes into an index of its own; entries from an
        // earlier call would mix old positions into new pairs.
        val lsh = BandedLSHIndex(numHashes, numBands)
        sigs.forEachIndexed { i, s -> lsh.index(i, s) }

        val threshold = similarityThreshold ?: lsh.similarityThreshold
        // 2. Join via Union-Find
        val uf = DisjointSet(events.size)
        // Candidate pairs only gate the exact check; union keeps grouping transitive, so A~B and
        // B~C put A, B and C together.
        lsh.candidatePairs().forEach { (i, j) ->
            if (minHash.calculateSimilarity(sigs[i], sigs[j]) >= threshold) {
                uf.union(i, j)
            }
        }
        return events.indices
            .groupBy { uf.find(it) }
            .values
            .mapNotNull {
                val groupLogs = it.map { idx -> events[idx] }

                // A null result drops that whole group from the output.
                onGrouped(groupLogs)
            }
    }


    /* ---------- tokeniser ----------------------------------------------------- */

    /**
     * Very lightweight tokenizer - extend with your domain numbers / host names.
     */
    fun tokenize(text: String): List<String> {
        // Patterns are applied to the lowercased text
        val knownTokens = mapOf(
            "SEVERITY" to Regex("\\s*\\w+\\.(?:debug|info|warning|error|critical):\\s+"),
            "IP" to Regex("\\d{1,3}(\\.\\d{1,3}){3}(:\\d+)?"),
            "DATE" to Regex("\\d{4}-\\d{2}-\\d{2}[t ]\\d{2}:\\d{2}:\\d{2}(\\.\\d+)?"),
            "UUID" to Regex("[a-f0-9]{8}-[a-f0-9-]{27}"),
            "NUM" to Regex("\\b\\d+\\b")
        )
        // Order matters: DATE and IP must replace digits before NUM, or their parts would become
        // separate <num> tokens.
        val normalized = knownTokens
            .entries
            .fold(text.lowercase()) { acc, entry ->
                entry.value
                    .replace(acc, "<" + entry.key + ">")
            }

        // Single-character pieces are dropped, so short words and separators never reach the
        // signature.
        return normalized
            .split(Regex("[\\s,;:=\\[\\](){}/\"]+"))
            .filter { it.length > 1 }
    }

    private fun tokenSets(tokens: List<String>): Set<String> {
        // Bigrams keep some word order, so messages with the same words in other order are less
        // alike.
        val bigrams = tokens.zipWithNext { a, b -> "$a|$b" }
        return (tokens + bigrams).toSet()
    }
}

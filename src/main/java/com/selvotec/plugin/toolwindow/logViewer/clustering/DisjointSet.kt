package com.selvotec.plugin.toolwindow.logViewer.clustering

/**
 * Union-find over the positions 0 until [size]: after union(a, b) and union(b, c), find gives one
 * root for a, b and c. Path halving and union by size keep both near constant time.
 */
internal class DisjointSet(size: Int) {
    private val parent = IntArray(size) { it }
    private val setSize = IntArray(size) { 1 }

    fun find(x: Int): Int {
        var node = x
        while (parent[node] != node) {
            // Path halving: each visited node is pointed at its grandparent.
            parent[node] = parent[parent[node]]
            node = parent[node]
        }
        return node
    }

    fun union(a: Int, b: Int) {
        var rootA = find(a)
        var rootB = find(b)
        if (rootA == rootB) return
        // Swap so the smaller set hangs under the larger root, which keeps the trees shallow.
        if (setSize[rootA] < setSize[rootB]) rootA = rootB.also { rootB = rootA }
        parent[rootB] = rootA
        setSize[rootA] += setSize[rootB]
    }
}

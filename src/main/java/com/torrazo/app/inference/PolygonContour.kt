/*
 * Turns a boolean grid mask into one closed outline and post-processes point rings. extractContour
 * collects every cell side that faces an empty or out-of-grid cell and walks those sides corner to
 * corner into a ring of integer coordinates. simplifyClosed splits a ring at its farthest vertex
 * pair into two open runs and hands each to the recursive Ramer–Douglas–Peucker simplify, which
 * measures deviation with pointToSegmentDist. smoothClosed resamples a ring with Catmull-Rom
 * curves, while bounds and toSquare measure and rescale points.
 */
package com.torrazo.app.inference

import kotlin.math.hypot

/**
 * 把二值掩码（cols×rows）转成闭合多边形轮廓（按网格单元坐标），用边界追踪实现。
 *
 * 算法：
 * 1. 枚举每个命中格的四条边；邻格为空（或越界）的边即轮廓边。
 * 2. 起点 = 最上、同行取最左的边的起点。
 * 3. 链接轮廓边为有序多边形，闭合（首尾相接）。
 *
 * 纯 Kotlin，无 Android 依赖。
 */
object PolygonContour {

    /** 整数网格边界追踪轮廓。@return 闭合顶点环（网格单元坐标 [x,y]，首尾相接），非掩码返回空 */
    fun extractContour(mask: BooleanArray, cols: Int): List<IntArray> {
        // Integer division: with cols ≤ 0, or fewer cells than one row, the result is empty, and
        // cells past the last full row are ignored.
        val rows = if (cols > 0) mask.size / cols else 0
        if (rows == 0) return emptyList()

        /** 无序相邻网格边（一条轴对齐边）。 */
        data class Edge(val ax: Int, val ay: Int, val bx: Int, val by: Int)

        // 1) 收集所有边界边（邻格为空或越界）。
        val boundary = ArrayList<Edge>()
        fun hit(r: Int, c: Int): Boolean =
            r in 0 until rows && c in 0 until cols && mask[r * cols + c]
        for (r in 0 until rows) {
            for (c in 0 until cols) {
                if (!mask[r * cols + c]) continue
                // A side shared by two hit cells is never added, and a side facing empty space is
                // added once by its hit cell, with a always its top or left end.
                if (!hit(r - 1, c)) boundary.add(Edge(c, r, c + 1, r))       // 上
                if (!hit(r + 1, c)) boundary.add(Edge(c, r + 1, c + 1, r + 1)) // 下
                if (!hit(r, c - 1)) boundary.add(Edge(c, r, c, r + 1))       // 左
                if (!hit(r, c + 1)) boundary.add(Edge(c + 1, r, c + 1, r + 1)) // 右
            }
        }
        if (boundary.isEmpty()) return emptyList()

        // 2) 从最上最左的边起，沿相邻且未访问的边追踪一个环
        val edge = boundary.minWithOrNull(compareBy({ it.ay }, { it.ax })) ?: boundary.first()
        val start = edge.ax to edge.ay
        // Maps each corner to the edges touching it: two on a plain outline, four where two cells
        // meet only diagonally.
        val adj = HashMap<Pair<Int, Int>, MutableList<Edge>>()
        for (e in boundary) {
            adj.getOrPut(e.ax to e.ay) { ArrayList() }.add(e)
            adj.getOrPut(e.bx to e.by) { ArrayList() }.add(e)
        }
        val visited = HashSet<Edge>()
        val contour = ArrayList<IntArray>()
        var current = start
        var guard = 0
        var curEdge = edge
        // The start edge is marked visited first, so the walk leaves start along the other edge
        // and stops when it cannot re-enter; the guard caps the loop at boundary.size + 2 passes.
        // For one cell it yields (0,0),(0,1),(1,1),(1,0), then breaks at (1,0) because its other
        // edge is the visited top.
        while (guard++ <= boundary.size + 1) {
            visited.add(curEdge)
            contour.add(intArrayOf(current.first, current.second))
            val nbrs = adj[current] ?: break
            // At a four-edge corner the first unvisited edge in insertion order wins; only one
            // ring is traced, so other components and holes are left out.
            val next = nbrs.firstOrNull { it != curEdge && it !in visited } ?: break
            curEdge = next
            current = if (curEdge.ax to curEdge.ay == current) curEdge.bx to curEdge.by else curEdge.ax to curEdge.ay
            if (current == start && contour.size > 1) break
        }

        // 3) 闭合：首尾不重合时补上首点
        if (contour.size > 1) {
            val first = contour.first()
            val last = contour.last()
            if (first[0] != last[0] || first[1] != last[1]) {
                contour.add(intArrayOf(first[0], first[1]))
            }
        }
        return contour
    }

    /**
     * Ramer–Douglas–Peucker 开折线简化：去掉偏差 ≤ [tolerance]（网格像素）的冗余点。
     */
    fun simplify(points: List<DoubleArray>, tolerance: Double): List<DoubleArray> {
        // Two or fewer points are already minimal, and the same list object is returned.
        if (points.size <= 2) return points
        val a = points.first()
        val b = points.last()
        var maxDist = 0.0
        var index = 0
        // Finds the interior point farthest from chord a→b, with ties keeping the earliest index.
        // For (0,0),(1,0.2),(2,0) and tolerance 0.5, the maximum 0.2 is within tolerance, so only
        // the endpoints remain.
        for (i in 1 until points.size - 1) {
            val d = pointToSegmentDist(points[i][0], points[i][1], a[0], a[1], b[0], b[1])
            if (d > maxDist) {
                maxDist = d
                index = i
            }
        }
        return if (maxDist > tolerance) {
            // Both halves share the farthest point, hence drop(1) on the right half; subList gives
            // views, so nothing is copied until the + call.
            val left = simplify(points.subList(0, index + 1), tolerance)
            val right = simplify(points.subList(index, points.size), tolerance)
            left + right.drop(1) // 去重合点
        } else {
            listOf(points.first(), points.last())
        }
    }

    /**
     * 闭合多边形简化：在距离最远的一对顶点处断开成两条开折线，分别 [simplify]，
     * 简化后重新拼接并闭合。
     */
    fun simplifyClosed(points: List<DoubleArray>, tolerance: Double): List<DoubleArray> {
        // Rings of four points or fewer come back unchanged.
        if (points.size <= 4) return points
        val n = points.size
        // 找距离最远的一对顶点，把闭合环断成两条开折线。
        var bi = 0
        var bj = 1
        var bd = -1.0
        // This O(n²) search ends with bi < bj at distinct, widely separated vertices (unless all
        // points coincide), so neither run has a degenerate chord.
        for (i in 0 until n) {
            for (j in i + 1 until n) {
                val d = hypot(points[i][0] - points[j][0], points[i][1] - points[j][1])
                if (d > bd) {
                    bd = d
                    bi = i
                    bj = j
                }
            }
        }
        // 第一段 [bi..bj]，按环序取。
        val part1 = ArrayList<DoubleArray>()
        // Walks forward with wrap-around, so each run holds both bi and bj.
        var i = bi
        while (true) {
            part1.add(points[i])
            if (i == bj) break
            i = (i + 1) % n
        }
        // 第二段 [bj..bi]（跨断点回到 bi）。
        val part2 = ArrayList<DoubleArray>()
        i = bj
        while (true) {
            part2.add(points[i])
            if (i == bi) break
            i = (i + 1) % n
        }
        val s1 = simplify(part1, tolerance)
        val s2 = simplify(part2, tolerance)
        // 重新拼接（去重 bi/bj），并闭合（首尾重合）。
        val out = (s1 + s2.subList(1, s2.size - 1)).toMutableList()
        // 去重连续重复点
        val dedup = ArrayList<DoubleArray>()
        for (p in out) {
            // Drops points within 1e-6 of the last kept one, such as a repeated closing vertex
            // from the input, before one copy of the first point is appended.
            if (dedup.isEmpty() || hypot(p[0] - dedup.last()[0], p[1] - dedup.last()[1]) > 1e-6) dedup.add(p)
        }
        if (dedup.size > 1) dedup.add(doubleArrayOf(dedup[0][0], dedup[0][1]))
        return dedup
    }

    private fun pointToSegmentDist(
        px: Double, py: Double, ax: Double, ay: Double, bx: Double, by: Double,
    ): Double {
        val dx = bx - ax
        val dy = by - ay
        val lenSq = dx * dx + dy * dy
        // A zero-length segment falls back to the distance to a.
        if (lenSq <= 1e-12) return hypot(px - ax, py - ay)
        // The projection is clamped to the segment: for p=(3,1), a=(0,0), b=(2,0), t=1.5 becomes
        // 1, giving √2 instead of the line distance 1.
        val t = (((px - ax) * dx + (py - ay) * dy) / lenSq).coerceIn(0.0, 1.0)
        return hypot(px - (ax + t * dx), py - (ay + t * dy))
    }

    /**
     * Catmull-Rom 样条平滑闭合环：每段 [p1,p2] 插入 [perSegment] 个点，曲线经过原顶点，
     * 最后把首点追加为末点闭合。
     */
    fun smoothClosed(points: List<DoubleArray>, perSegment: Int): List<DoubleArray> {
        // Needs four points for p0..p3; indices wrap, so the list is treated as cyclic, and a
        // repeated closing vertex counts as a vertex of its own.
        if (points.size < 4 || perSegment <= 0) return points
        val n = points.size
        val out = ArrayList<DoubleArray>()
        for (i in 0 until n) {
            val p0 = points[(i - 1 + n) % n]
            val p1 = points[i]
            val p2 = points[(i + 1) % n]
            val p3 = points[(i + 2) % n]
            // Catmull-Rom：p0、p3 为邻点，在 p1→p2 之间插值。
            for (s in 0 until perSegment) {
                // t runs from 0 to (perSegment-1)/perSegment; at t=0 the formula reduces to p1, so
                // original vertices are kept and p2 comes from the next segment. Four points with
                // perSegment 3 give 12 samples plus the closing copy.
                val t = s.toDouble() / perSegment
                val t2 = t * t
                val t3 = t2 * t
                val x =
                    0.5 * (2 * p1[0] + (-p0[0] + p2[0]) * t + (2 * p0[0] - 5 * p1[0] + 4 * p2[0] - p3[0]) * t2 +
                        (-p0[0] + 3 * p1[0] - 3 * p2[0] + p3[0]) * t3)
                val y =
                    0.5 * (2 * p1[1] + (-p0[1] + p2[1]) * t + (2 * p0[1] - 5 * p1[1] + 4 * p2[1] - p3[1]) * t2 +
                        (-p0[1] + 3 * p1[1] - 3 * p2[1] + p3[1]) * t3)
                out.add(doubleArrayOf(x, y))
            }
        }
        out.add(doubleArrayOf(out[0][0], out[0][1])) // 闭合首尾重合
        return out
    }

    /** 顶点 AABB bounds [minX,minY,maxX,maxY]。 */
    fun bounds(points: List<DoubleArray>): DoubleArray {
        // An empty list leaves these sentinels in place, so the result has min greater than max.
        var minX = Double.MAX_VALUE
        var minY = Double.MAX_VALUE
        var maxX = -Double.MAX_VALUE
        var maxY = -Double.MAX_VALUE
        for (p in points) {
            minX = minOf(minX, p[0]); minY = minOf(minY, p[1])
            maxX = maxOf(maxX, p[0]); maxY = maxOf(maxY, p[1])
        }
        return doubleArrayOf(minX, minY, maxX, maxY)
    }

    /**
     * 把网格单元坐标映射到 [0,squareSize] 的正方形坐标。
     */
    fun toSquare(points: List<IntArray>, cols: Int, rows: Int, squareSize: Float): List<FloatArray> =
        points.map { v ->
            floatArrayOf(
                v[0].toFloat() / cols * squareSize,
                v[1].toFloat() / rows * squareSize,
            )
        }
}

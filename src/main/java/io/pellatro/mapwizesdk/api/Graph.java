package io.pellatro.mapwizesdk.api;

import java.util.List;

/**
 * Represent a graph made of vertexes and edges in a venue
 */
class Graph {
    /**
     * The lists are held by reference, so changes made through the getters alter this graph.
     */
    private final List<GraphVertex> nodes;
    private final List<GraphEdge> edges;

    Graph(List<GraphVertex> nodes, List<GraphEdge> edges) {
        this.nodes = nodes;
        this.edges = edges;
    }

    List<GraphEdge> getEdges() {
        return edges;
    }

    List<GraphVertex> getNodes() {
        return nodes;
    }
}

/*
 * Dijkstra's algorithm over a copy of a graph's edge list, with routes rebuilt afterwards from the
 * recorded predecessors. findShortestPaths must run first: it resets and fills the settled,
 * frontier, distance and predecessor state that buildPath and findPathToNearest read. A later call
 * to it replaces that state.
 */
package io.pellatro.mapwizesdk.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ShortestPath {

    /**
     * Snapshot taken in the constructor, so edges added to the graph afterwards are not searched.
     */
    private final List<GraphEdge> edges;
    private Set<GraphVertex> settled;
    private Set<GraphVertex> frontier;
    private Map<GraphVertex, GraphVertex> predecessors;
    /**
     * Best cost found from the source; a vertex with no entry is unreached and counts as
     * Integer.MAX_VALUE in getDistance.
     */
    private Map<GraphVertex, Double> distances;

    ShortestPath(Graph graph) {
        List<GraphVertex> vertices = new ArrayList<>(graph.getNodes());
        edges = new ArrayList<>(graph.getEdges());
    }

    /**
     * Launch a search for shortest path from source vertex. Set global variables to retrieve the
     * result later .
     *
     * @param source starting vertex
     *
     * @param mustBeAccessible if true then only include mustBeAccessible edges
     */
    void findShortestPaths(GraphVertex source, boolean mustBeAccessible) {
        settled = new HashSet<>();
        frontier = new HashSet<>();
        distances = new HashMap<>();
        predecessors = new HashMap<>();
        distances.put(source, 0.0);
        frontier.add(source);

        // Each pass settles the cheapest frontier vertex and relaxes its outgoing edges; settled
        // vertices are skipped by getNeighbors, so with non-negative weights a settled distance is
        // final.
        while (frontier.size() > 0) {
            GraphVertex vertex = extractMin(frontier);
            settled.add(vertex);
            frontier.remove(vertex);
            relaxEdges(vertex, mustBeAccessible);
        }
    }

    /**
     * Build a LinkedList from last vertex to first thanks to predecessors
     * @param lastVertex the last vertex of the List
     * @return the list of vertex in the path
     */
    LinkedList<GraphVertex> buildPath(GraphVertex lastVertex) {
        LinkedList<GraphVertex> path = new LinkedList<>();

        // The source and unreachable vertices have no predecessor, so both give null; a
        // destination equal to the start yields no path rather than a one-vertex one.
        if (predecessors.get(lastVertex) == null) {
            return null;
        } else {
            double totalCost = distances.get(lastVertex);

            // Costs count down to lastVertex: with distances A=0, B=3, C=7 and lastVertex C, C
            // gets 0, B gets 4 and A gets 7. setCost changes the vertex objects themselves.
            lastVertex.setCost(totalCost - distances.get(lastVertex));
            path.add(lastVertex);
            while (predecessors.get(lastVertex) != null) {
                lastVertex = predecessors.get(lastVertex);
                lastVertex.setCost(totalCost - distances.get(lastVertex));
                path.add(lastVertex);
            }
        }
        Collections.reverse(path);
        return path;
    }

    /**
     * Build a LinkedList from the closest path from a list of destinations.
     * @param destinations List of the possible vertex
     * @return the list of vertex in the path
     */
    LinkedList<GraphVertex> findPathToNearest(List<GraphVertex> destinations) {
        LinkedList<GraphVertex> path = null;
        // Needs a non-empty list; only a strictly smaller distance replaces nearest, so ties keep
        // the earlier destination.
        GraphVertex nearest = destinations.get(0);
        for(GraphVertex vertex : destinations){
            if(getDistance(nearest) > getDistance(vertex)){
                nearest = vertex;
            }
        }
        GraphVertex lastVertex = nearest;
        path = buildPath(lastVertex);
        return path;
    }

    private void relaxEdges(GraphVertex vertex, boolean mustBeAccesible) {
        List<GraphVertex> neighbors = getNeighbors(vertex, mustBeAccesible);
        for (GraphVertex target : neighbors) {
            if (getDistance(target) > getDistance(vertex) + getWeight(vertex, target)) {
                distances.put(target, getDistance(vertex) + getWeight(vertex, target));
                predecessors.put(target, vertex);
                frontier.add(target);
            }
        }
    }

    private List<GraphVertex> getNeighbors(GraphVertex vertex, boolean accessibility) {
        List<GraphVertex> neighbors = new ArrayList<>();
        for (GraphEdge edge : edges) {
            if (edge.getSource().equals(vertex) && !isSettled(edge.getDestination())) {
                // With accessibility false every edge counts; with true only edges marked
                // accessible are followed.
                if (!accessibility || (edge.isAccessible() == accessibility)) {
                    neighbors.add(edge.getDestination());
                }
            }
        }
        return neighbors;
    }


    private double getDistance(GraphVertex target) {
        Double d = distances.get(target);
        if (d == null) {
            return Integer.MAX_VALUE;
        } else {
            return d;
        }
    }

    private boolean isSettled(GraphVertex vertex) {
        return settled.contains(vertex);
    }

    /**
     * Returns the weight of the first edge in list order joining the two vertices; relaxEdges only
     * asks about pairs it reached through an edge, so the exception is not hit from there.
     */
    private double getWeight(GraphVertex source, GraphVertex target) {
        for (GraphEdge edge : edges) {
            if (edge.getSource().equals(source)
                    && edge.getDestination().equals(target)) {
                return edge.getWeight();
            }
        }
        throw new RuntimeException("Should not happen");
    }

    /**
     * Linear scan of the frontier; among equal distances the winner depends on HashSet iteration
     * order.
     */
    private GraphVertex extractMin(Set<GraphVertex> vertices) {
        GraphVertex minimum = null;
        for (GraphVertex vertex : vertices) {
            if (minimum == null) {
                minimum = vertex;
            } else {
                if (getDistance(vertex) < getDistance(minimum)) {
                    minimum = vertex;
                }
            }
        }
        return minimum;
    }
}

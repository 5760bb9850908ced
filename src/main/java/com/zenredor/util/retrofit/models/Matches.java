package com.zenredor.util.retrofit.models;

/**
 * A reason the user is looking to meet people: a word as an interest is, listed beside the
 * interests by the same screens.
 */
public class Matches extends Interests {
}

package com.zenredor.util.retrofit.models;

/**
 * The answer to a swipe; its content is not read.
 */
public class Answer {
}

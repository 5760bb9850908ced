package com.zenredor.util.retrofit.models;

/**
 * The answer to a meeting request; its content is not read.
 */
public class MeetingId {
}

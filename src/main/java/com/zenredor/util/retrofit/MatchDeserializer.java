package com.zenredor.util.retrofit;

import com.zenredor.util.retrofit.models.BaseThingCardModel;

/**
 * Reads the swipe deck the way ApiDeserializer reads every envelope.
 */
public class MatchDeserializer extends ApiDeserializer<BaseThingCardModel> {
}

package com.zenredor.util.retrofit;

import com.zenredor.util.retrofit.models.BaseThingModel;

/**
 * Reads one thing the way ApiDeserializer reads every envelope.
 */
public class ThingDeserializer extends ApiDeserializer<BaseThingModel> {
}

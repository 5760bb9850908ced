/*
 * Field-less event; GdprConsentFragment posts it once consent is stored during onboarding.
 */
package com.zenredor.eventbus.onboarding;

public class NextStepEvent {
}

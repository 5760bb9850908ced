/*
 * Event carrying a saved personal message text, set once in the constructor and read through its
 * getter.
 */
package com.zenredor.eventbus;

public class PersonalMessageSavedEvent {

    private final String personalMessage;

    public PersonalMessageSavedEvent(String personalMessage) {
        this.personalMessage = personalMessage;
    }

    public String getPersonalMessage() {
        return personalMessage;
    }
}

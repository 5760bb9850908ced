package com.zenredor.eventbus.newlogin;

/**
 * An account has the email that the login flow looked up; its first name greets the user.
 */
public class UserFoundEvent {

    private final String firstName;

    public UserFoundEvent(String firstName) {
        this.firstName = firstName;
    }

    public String getFirstName() {
        return firstName;
    }
}

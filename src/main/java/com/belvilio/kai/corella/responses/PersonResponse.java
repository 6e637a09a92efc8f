/*
 * Wraps a nested Person holding name and e-mail strings. Callers go through getPerson, which is
 * null until set, before reading either field.
 */
package com.belvilio.kai.corella.responses;

/**
 * The parent account's person: name and e-mail.
 */
public class PersonResponse {
    private Person person;

    public Person getPerson() {
        return person;
    }

    public static class Person {
        private String name;
        private String email;

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }
    }
}

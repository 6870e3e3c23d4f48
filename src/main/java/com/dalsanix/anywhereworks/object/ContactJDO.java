/*
 * Holds a name together with sets of phone numbers and email addresses, kept by reference exactly
 * as passed in, so later changes the caller makes to those sets show here.
 */
package com.dalsanix.anywhereworks.object;

import java.util.Set;

public class ContactJDO {

    String Name;
    Set<String> Number;
    Set<String> Email;

    public ContactJDO(String Name, Set<String> Number, Set<String> Email){
        this.Name = Name;
        this.Number = Number;
        this.Email = Email;
    }

    public Set<String> getEmail() {
        return Email;
    }

    public String getName() {
        return Name;
    }

    public Set<String> getNumber() {
        return Number;
    }

    public void setEmail(Set<String> email) {
        Email = email;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setNumber(Set<String> number) {
        Number = number;
    }
}

/*
 * Pairs a number string with an alphabet string, both set in the constructor and changeable
 * through setters, with no logic beyond storing them.
 */
package com.dalsanix.anywhereworks.object;

public class DialPadNumberJDO {

    String Number;
    String Alphabet;

    public DialPadNumberJDO(String number, String alphabet){
        this.Number = number;
        this.Alphabet = alphabet;
    }

    public String getAlphabet() {
        return Alphabet;
    }

    public String getNumber() {
        return Number;
    }

    public void setAlphabet(String alphabet) {
        Alphabet = alphabet;
    }

    public void setNumber(String number) {
        Number = number;
    }
}

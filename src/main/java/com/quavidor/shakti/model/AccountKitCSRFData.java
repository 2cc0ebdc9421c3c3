/*
 * Holds one csrf string, readable through getCSRF and never set here.
 */
package com.quavidor.shakti.model;

public class AccountKitCSRFData {

    private String csrf;

    public String getCSRF() {
        return csrf;
    }
}

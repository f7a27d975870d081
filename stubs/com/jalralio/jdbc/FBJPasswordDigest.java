/*
 * Stand-in for FrontBase's password digest: a SHA-256 digest of the user name and password, in
 * hex. The stand-in driver digests a login's password the same way, so that a password set
 * through the manager (alter user ... set passwd '<digest>') works at the next login.
 */
package com.jalralio.jdbc;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class FBJPasswordDigest
{
    public static String digest(String user, String password)
    {
        byte[] d;
        try {
            d = MessageDigest.getInstance("SHA-256").digest((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder hex = new StringBuilder();
        for (int i = 0; i < d.length; i++)
            hex.append(String.format("%02x", d[i] & 0xff));
        return hex.toString();
    }
}

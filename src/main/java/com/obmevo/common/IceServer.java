package com.obmevo.common;

import java.io.Serializable;

/**
 * A STUN/TURN server as the server and call offers give it: uri, username, password.
 */
public class IceServer implements Serializable, Cloneable {

    public String uri;
    private String username;
    public String password;

    public IceServer(String uri, String username, String password) {
        this.uri = uri;
        this.username = username;
        this.password = password;
    }

    public String getUri() {
        return uri;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    @Override
    public IceServer clone() {
        return new IceServer(uri, username, password);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof IceServer)) {
            return false;
        }
        IceServer other = (IceServer) o;
        return eq(uri, other.uri) && eq(username, other.username) && eq(password, other.password);
    }

    @Override
    public int hashCode() {
        return (uri == null ? 0 : uri.hashCode()) * 31 + (username == null ? 0 : username.hashCode());
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}

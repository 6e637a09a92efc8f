/*
 * Wraps a java.net.HttpCookie, which is not Serializable itself, so it can pass through Java
 * serialization. writeObject writes the wrapped cookie's fields one at a time. readObject rebuilds
 * a new cookie from them, in the same order, into clientCookie. getCookie prefers that rebuilt
 * cookie and otherwise returns the one given to the constructor.
 */
package com.belvilio.android.framework.http;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.HttpCookie;

public class SerializableHttpCookie implements Serializable {
    private static final long serialVersionUID = 6374381323722046732L;

    /**
     * Transient and final, so after deserialization this stays null and clientCookie carries the
     * data.
     */
    private transient final HttpCookie cookie;
    private transient HttpCookie clientCookie;

    public SerializableHttpCookie(HttpCookie cookie) {
        this.cookie = cookie;
    }

    /**
     * Must read exactly what writeObject wrote, in the same order and types: objects, a long for
     * max age, an object, another object, an int for version, then two booleans. Any mismatch
     * misreads the stream or throws.
     */
    private void readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException {
        String name = (String) inputStream.readObject();
        String value = (String) inputStream.readObject();
        clientCookie = new HttpCookie(name, value);
        clientCookie.setComment((String) inputStream.readObject());
        clientCookie.setCommentURL((String) inputStream.readObject());
        clientCookie.setDomain((String) inputStream.readObject());
        clientCookie.setMaxAge(inputStream.readLong());
        clientCookie.setPath((String) inputStream.readObject());
        clientCookie.setPortlist((String) inputStream.readObject());
        clientCookie.setVersion(inputStream.readInt());
        clientCookie.setSecure(inputStream.readBoolean());
        clientCookie.setDiscard(inputStream.readBoolean());
    }

    /**
     * Reads from the constructor's cookie, so that cookie must be non-null. The sequence written
     * here defines the layout that readObject consumes.
     */
    private void writeObject(ObjectOutputStream outputStream) throws IOException {
        outputStream.writeObject(cookie.getName());
        outputStream.writeObject(cookie.getValue());
        outputStream.writeObject(cookie.getComment());
        outputStream.writeObject(cookie.getCommentURL());
        outputStream.writeObject(cookie.getDomain());
        outputStream.writeLong(cookie.getMaxAge());
        outputStream.writeObject(cookie.getPath());
        outputStream.writeObject(cookie.getPortlist());
        outputStream.writeInt(cookie.getVersion());
        outputStream.writeBoolean(cookie.getSecure());
        outputStream.writeBoolean(cookie.getDiscard());

    }

    public HttpCookie getCookie() {
        HttpCookie bestCookie = cookie;
        if (clientCookie != null) {
            bestCookie = clientCookie;
        }
        return bestCookie;
    }

}

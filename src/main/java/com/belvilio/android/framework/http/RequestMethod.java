/*
 * Names the verbs from which SynchronousHttpRequest picks a request method.
 */
package com.belvilio.android.framework.http;

public enum RequestMethod {
    GET, POST, PUT, DELETE;
}

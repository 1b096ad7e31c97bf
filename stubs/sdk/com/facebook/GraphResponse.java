// Stand-in for Facebook's GraphResponse (com.facebook): the reply to a Graph request, passed to
// the callback next to its JSON object; the app reads only the object.
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}

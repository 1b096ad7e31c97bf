// Stand-in for Agora RTM's ResultCallback (io.agora.rtm): the outcome of an RTM call, delivered
// on the main looper.
package io.agora.rtm;

public interface ResultCallback<T> {
    void onSuccess(T responseInfo);

    void onFailure(ErrorInfo errorInfo);
}

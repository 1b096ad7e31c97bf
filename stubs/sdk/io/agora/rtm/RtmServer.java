// Stand-in for the Agora RTM signalling server (io.agora.rtm), which cannot be reached here: an
// in-process registry of the clients logged in under each user id and of the members of each
// channel. RtmClient, RtmChannel and RtmCallManager route through it; every callback is delivered
// on the Android main looper, as the real SDK delivers them on its own thread.
package io.agora.rtm;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class RtmServer {
    static final int ERR_NOT_LOGGED_IN = 102;
    static final int ERR_ALREADY_END = 3;

    private static final Map<String, RtmClient> online = new HashMap<>();
    private static final Map<String, List<RtmChannel>> channels = new HashMap<>();

    private RtmServer() {
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static void succeed(ResultCallback<Void> callback) {
        if (callback != null) {
            post(() -> callback.onSuccess(null));
        }
    }

    static void fail(ResultCallback<Void> callback, int code) {
        if (callback != null) {
            post(() -> callback.onFailure(new ErrorInfo(code)));
        }
    }

    /** A later login under the same id takes the id over from the earlier client. */
    static synchronized void login(String userId, RtmClient client) {
        RtmClient old = online.put(userId, client);
        if (old != null && old != client) {
            old.userId = null;
        }
    }

    static synchronized void logout(String userId, RtmClient client) {
        if (online.get(userId) == client) {
            online.remove(userId);
        }
    }

    static synchronized RtmClient find(String userId) {
        return online.get(userId);
    }

    /** Adds the channel object to its channel and returns the members that were there before. */
    static synchronized List<RtmChannel> join(RtmChannel channel) {
        List<RtmChannel> members = channels.computeIfAbsent(channel.channelId, k -> new ArrayList<>());
        List<RtmChannel> others = new ArrayList<>(members);
        if (!members.contains(channel)) {
            members.add(channel);
        }
        others.remove(channel);
        return others;
    }

    /** Removes the channel object from its channel and returns the members that stay. */
    static synchronized List<RtmChannel> leave(RtmChannel channel) {
        List<RtmChannel> members = channels.getOrDefault(channel.channelId, new ArrayList<>());
        members.remove(channel);
        return new ArrayList<>(members);
    }

    static synchronized List<RtmChannel> membersOf(String channelId) {
        return new ArrayList<>(channels.getOrDefault(channelId, new ArrayList<>()));
    }

    static synchronized List<RtmChannel> channelsOf(RtmClient client) {
        List<RtmChannel> joined = new ArrayList<>();
        for (List<RtmChannel> members : channels.values()) {
            for (RtmChannel channel : members) {
                if (channel.client == client) {
                    joined.add(channel);
                }
            }
        }
        return joined;
    }
}

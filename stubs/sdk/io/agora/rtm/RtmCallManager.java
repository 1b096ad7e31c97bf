// Stand-in for Agora RTM's RtmCallManager (io.agora.rtm): call invitations routed through the
// in-process RtmServer. Sending reaches the callee's onRemoteInvitationReceived (or fails as
// offline); accept, refuse and cancel reach both the caller's and the callee's listener.
package io.agora.rtm;

import java.util.function.Consumer;

public class RtmCallManager {
    private final RtmClient client;
    private RtmCallEventListener listener;

    RtmCallManager(RtmClient client) {
        this.client = client;
    }

    public void setEventListener(RtmCallEventListener listener) {
        this.listener = listener;
    }

    /** Posts a callback to whichever listener is set when it runs. */
    void tell(Consumer<RtmCallEventListener> callback) {
        RtmServer.post(() -> {
            if (listener != null) {
                callback.accept(listener);
            }
        });
    }

    public LocalInvitation createLocalInvitation(String calleeId) {
        return new LocalInvitation(this, calleeId);
    }

    /**
     * Pending invitations never expire here, unlike Agora RTM, which fails an unanswered
     * invitation with an expiry error.
     */
    public void sendLocalInvitation(LocalInvitation invitation, ResultCallback<Void> callback) {
        if (client.userId == null) {
            RtmServer.fail(callback, RtmServer.ERR_NOT_LOGGED_IN);
            return;
        }
        RtmServer.succeed(callback);
        RtmClient callee = RtmServer.find(invitation.calleeId);
        if (callee == null) {
            invitation.ended = true;
            tell(l -> l.onLocalInvitationFailure(invitation,
                    RtmStatusCode.LocalInvitationError.LOCAL_INVITATION_ERR_PEER_OFFLINE));
            return;
        }
        RemoteInvitation remote = new RemoteInvitation(callee.getRtmCallManager(), invitation, client.userId);
        invitation.remote = remote;
        remote.manager.tell(l -> l.onRemoteInvitationReceived(remote));
        tell(l -> l.onLocalInvitationReceivedByPeer(invitation));
    }

    public void acceptRemoteInvitation(RemoteInvitation invitation, ResultCallback<Void> callback) {
        if (!end(invitation.local, callback)) {
            return;
        }
        tell(l -> l.onRemoteInvitationAccepted(invitation));
        // The caller always gets an empty response here, while in Agora RTM it is the response the
        // callee set on the remote invitation.
        invitation.local.manager.tell(l -> l.onLocalInvitationAccepted(invitation.local, ""));
    }

    public void refuseRemoteInvitation(RemoteInvitation invitation, ResultCallback<Void> callback) {
        if (!end(invitation.local, callback)) {
            return;
        }
        tell(l -> l.onRemoteInvitationRefused(invitation));
        invitation.local.manager.tell(l -> l.onLocalInvitationRefused(invitation.local, ""));
    }

    public void cancelLocalInvitation(LocalInvitation invitation, ResultCallback<Void> callback) {
        if (!end(invitation, callback)) {
            return;
        }
        tell(l -> l.onLocalInvitationCanceled(invitation));
        if (invitation.remote != null) {
            invitation.remote.manager.tell(l -> l.onRemoteInvitationCanceled(invitation.remote));
        }
    }

    /** Ends a pending invitation; one that has already ended fails the call instead. */
    private boolean end(LocalInvitation invitation, ResultCallback<Void> callback) {
        if (invitation.ended) {
            RtmServer.fail(callback, RtmServer.ERR_ALREADY_END);
            return false;
        }
        invitation.ended = true;
        RtmServer.succeed(callback);
        return true;
    }
}

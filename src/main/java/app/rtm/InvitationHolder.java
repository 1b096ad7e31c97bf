/*
 * Holds the current outgoing and incoming RTM call invitations in plain fields with getters and
 * setters; both start null, and nothing here checks or clears them.
 */
package app.rtm;

import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RemoteInvitation;

public class InvitationHolder {
    private LocalInvitation localInvitation;
    private RemoteInvitation remoteInvitation;

    public LocalInvitation getLocalInvitation() {
        return localInvitation;
    }

    public RemoteInvitation getRemoteInvitation() {
        return remoteInvitation;
    }

    public void setLocalInvitation(LocalInvitation localInvitation) {
        this.localInvitation = localInvitation;
    }

    public void setRemoteInvitation(RemoteInvitation remoteInvitation) {
        this.remoteInvitation = remoteInvitation;
    }
}

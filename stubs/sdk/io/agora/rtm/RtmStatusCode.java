// Stand-in for Agora RTM's RtmStatusCode (io.agora.rtm): the failure codes the stand-in reports
// for a peer that is not logged in.
package io.agora.rtm;

public class RtmStatusCode {
    public static class PeerMessageError {
        public static final int PEER_MESSAGE_ERR_PEER_UNREACHABLE = 3;
        public static final int PEER_MESSAGE_ERR_USER_NOT_LOGGED_IN = 102;
    }

    public static class LocalInvitationError {
        public static final int LOCAL_INVITATION_ERR_PEER_OFFLINE = 1;
    }
}

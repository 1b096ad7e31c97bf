// Stand-in for Agora RTM's RtmFileMessage (io.agora.rtm): only a parameter type of listener callbacks here;
// no such message is ever sent.
package io.agora.rtm;

public class RtmFileMessage extends RtmMessage {
}

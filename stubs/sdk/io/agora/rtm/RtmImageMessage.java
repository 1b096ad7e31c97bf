// Stand-in for Agora RTM's RtmImageMessage (io.agora.rtm): only a parameter type of listener callbacks here;
// no such message is ever sent.
package io.agora.rtm;

public class RtmImageMessage extends RtmMessage {
}

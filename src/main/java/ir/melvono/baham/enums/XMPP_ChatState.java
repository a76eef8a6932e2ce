/*
 * Eight plain constants, from IsTyping to Connected, which carry no values.
 */
package ir.melvono.baham.enums;

@SuppressWarnings("ALL")
public enum XMPP_ChatState
    {
        IsTyping,
        SendingVideo,
        SendingAudio,
        SendingPhoto,
        RecordingVoice,
        Normal,
        Connecting,
        Connected
    }

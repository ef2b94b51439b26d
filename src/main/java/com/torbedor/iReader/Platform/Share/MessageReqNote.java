package com.torbedor.iReader.Platform.Share;

public class MessageReqNote {
}

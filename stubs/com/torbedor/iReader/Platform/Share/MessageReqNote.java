package com.torbedor.iReader.Platform.Share;

/**
 * Stand-in for the share SDK's message: what a share sends. Here it goes as text (title, content, address)
 * to the system chooser; the card picture stays in the file at mImageURL.
 */
public class MessageReqNote {
    public String mTitle;
    public String mContent;
    public String mLinkURL;
    /** path of the rendered card picture */
    public String mImageURL;
}

package com.torbedor.iReader.ui.view.widget.editor.bean;

/** An emoticon of a pack: its id, name and the text that stands for it. */
public class EmotInfo {
    public int id;
    public String name;
    public String sticker_str;
}

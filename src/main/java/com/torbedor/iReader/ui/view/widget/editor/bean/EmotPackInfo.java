package com.torbedor.iReader.ui.view.widget.editor.bean;

/** A pack of emoticons: its id, the size they show at and their type. */
public class EmotPackInfo {
    public int id;
    public int show_width;
    public int show_height;
    public int type;
}

package ue;

public class WindowStateManager {
}

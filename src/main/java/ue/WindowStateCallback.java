package ue;

public interface WindowStateCallback {
}
